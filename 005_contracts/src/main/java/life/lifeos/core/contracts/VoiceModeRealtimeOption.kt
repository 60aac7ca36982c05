/*
 * Describes one realtime voice option for serialization: its availability, voices and selected
 * voice, and an optional reason it is unavailable.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes reason always encoded, as null when absent; a null sight is omitted unless
 * the format encodes defaults.
 */
@Serializable
data class VoiceModeRealtimeOption(
    @SerialName("available")
    val available: Boolean,
    @SerialName("defaultVoice")
    val defaultVoice: String,
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: String,
    @SerialName("reason")
    @EncodeDefault
    val reason: VoiceModeRealtimeUnavailableReason? = null,
    @SerialName("sight")
    val sight: VoiceSessionSight? = null,
    @SerialName("voice")
    val voice: String,
    @SerialName("voices")
    val voices: List<VoiceModeVoiceOption>,
)
