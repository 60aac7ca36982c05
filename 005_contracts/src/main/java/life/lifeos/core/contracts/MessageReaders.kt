/*
 * Holds, for kotlinx serialization, the list of readers of one message in one room.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys match the property names, and all three fields are required when decoding.
 */
@Serializable data class MessageReaders(@SerialName("messageId") val messageId: String, @SerialName("readers") val readers: List<MessageReader>, @SerialName("roomId") val roomId: String)
