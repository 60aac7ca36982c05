/*
 * Serializable input naming a list of artifact ids and the slot they fill.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaReferenceInput(
    @SerialName("artifactIds")
    val artifactIds: List<String>,
    @SerialName("slot")
    val slot: MediaReferenceSlot,
)
