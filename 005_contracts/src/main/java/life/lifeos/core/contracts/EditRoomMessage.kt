/*
 * Serializable payload carrying replacement text for a room message; text is required, while both
 * mention fields default to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EditRoomMessage(
    @SerialName("mentionAll")
    val mentionAll: Boolean? = null,
    @SerialName("mentions")
    val mentions: List<String>? = null,
    @SerialName("text")
    val text: String,
)
