/*
 * Serializable emoji reaction: emoji is a required key, while agents and people default to null
 * when absent from the JSON.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomContextReaction(
    @SerialName("agents")
    val agents: List<String>? = null,
    @SerialName("emoji")
    val emoji: String,
    @SerialName("people")
    val people: Double? = null
)
