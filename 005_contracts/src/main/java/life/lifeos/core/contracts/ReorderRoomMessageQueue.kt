/*
 * Serializable payload holding a list of message IDs under the JSON key messageIds, written in
 * list order.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ReorderRoomMessageQueue(@SerialName("messageIds") val messageIds: List<String>)
