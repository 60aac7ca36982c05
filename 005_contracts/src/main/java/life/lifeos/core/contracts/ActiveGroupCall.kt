package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A live group call: its id, whether the caller may end it or has joined it,
 * its media, its participants and when it started.
 */
@Serializable
data class ActiveGroupCall(
    @SerialName("callId")
    val callId: String,
    @SerialName("canEnd")
    val canEnd: Boolean,
    @SerialName("joined")
    val joined: Boolean,
    @SerialName("media")
    val media: CallMedia,
    @SerialName("participants")
    val participants: List<GroupCallParticipant>,
    @SerialName("startedAt")
    val startedAt: String,
)
