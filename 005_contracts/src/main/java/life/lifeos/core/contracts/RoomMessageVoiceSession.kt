package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/// A completed voice session attached to a Room message.
@Serializable
data class RoomMessageVoiceSession(
    @SerialName("appActions") val appActions: List<VoiceAppAction>? = null,
    val durationSec: Double,
    @Serializable(with = VoiceSessionEndReasonSerializer::class)
    val endReason: VoiceSessionEndReason,
    @SerialName("endedAt") val endedAt: String,
    val sessionId: String,
)
