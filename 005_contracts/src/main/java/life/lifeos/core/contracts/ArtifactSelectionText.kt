/*
 * Holds a serializable text selection as an ArtifactSelection, given by start and end Double
 * positions.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArtifactSelectionText(
    @SerialName("end")
    val end: Double,
    @SerialName("start")
    val start: Double,
) : ArtifactSelection
