package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A message queued in a room, with its optional steer state.
 */
@Serializable
data class QueuedRoomMessage(
    @SerialName("executionId")
    val executionId: String,
    @SerialName("messageId")
    val messageId: String,
    @SerialName("mine")
    val mine: Boolean,
    @SerialName("steer")
    @Serializable(with = MessageSteerStateSerializer::class)
    val steer: MessageSteerState? = null,
)
