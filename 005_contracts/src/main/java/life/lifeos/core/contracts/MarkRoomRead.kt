/*
 * Serializable payload holding a message id and an optional thread root id that defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MarkRoomRead(
    @SerialName("messageId") val messageId: String,
    @SerialName("threadRootId") val threadRootId: String? = null,
)
