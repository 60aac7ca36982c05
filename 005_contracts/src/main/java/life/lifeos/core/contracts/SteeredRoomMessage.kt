/*
 * Serializable wrapper that holds one room message under the JSON key "message".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SteeredRoomMessage(
    @SerialName("message")
    val message: RoomMessage,
)
