/*
 * Request to start a voice session, carrying a client request id and a trigger that is encoded
 * through VoiceModeTriggerSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartVoiceSessionRequest(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("trigger")
    @Serializable(with = VoiceModeTriggerSerializer::class)
    val trigger: VoiceModeTrigger,
)
