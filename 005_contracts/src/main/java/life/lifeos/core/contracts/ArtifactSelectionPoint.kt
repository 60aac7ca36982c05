/*
 * Point selection: an x, y position plus an ArtifactPointMeasurement, each stored under its own
 * same-named JSON key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ArtifactSelectionPoint(
  @SerialName("measurement")
  public val measurement: ArtifactPointMeasurement,
  @SerialName("x")
  public val x: Double,
  @SerialName("y")
  public val y: Double,
) : ArtifactSelection
