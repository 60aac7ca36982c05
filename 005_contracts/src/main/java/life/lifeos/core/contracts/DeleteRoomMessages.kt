/*
 * A kotlinx-serializable payload pairing a clientRequestId with a list of message ids and a
 * forEveryone flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteRoomMessages(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("forEveryone")
    val forEveryone: Boolean,
    @SerialName("messageIds")
    val messageIds: List<String>,
)
