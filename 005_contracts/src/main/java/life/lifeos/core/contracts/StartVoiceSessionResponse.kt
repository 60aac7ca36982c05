/*
 * Serializable payload that groups a voice session's limits, media details and session, each
 * stored under a JSON key matching its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartVoiceSessionResponse(
    @SerialName("limits")
    val limits: VoiceSessionLimits,
    @SerialName("media")
    val media: VoiceSessionMedia,
    @SerialName("session")
    val session: VoiceSession,
)
