package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Voice Mode paused, with the reason for the pause. */
@Serializable
data class VoiceModePause(
    @SerialName("reason")
    val reason: VoiceModePauseReason,
)
