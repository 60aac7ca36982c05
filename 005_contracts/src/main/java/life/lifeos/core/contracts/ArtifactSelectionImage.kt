/*
 * Image selection as a rectangle of x, y, width and height, each stored under its own same-named
 * JSON key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ArtifactSelectionImage(
  @SerialName("height")
  public val height: Double,
  @SerialName("width")
  public val width: Double,
  @SerialName("x")
  public val x: Double,
  @SerialName("y")
  public val y: Double,
) : ArtifactSelection
