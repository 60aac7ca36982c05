/*
 * Describes voice mode configuration as a kotlinx.serialization type whose JSON keys equal the
 * property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when any field without a default is missing; the three nullable fields default to
 * null and may be omitted.
 */
@Serializable data class VoiceModeSettings(
    @SerialName("announceAgentMessages") val announceAgentMessages: Boolean,
    @SerialName("defaultRealtime") val defaultRealtime: String? = null,
    @SerialName("defaultVoice") val defaultVoice: String,
    @SerialName("instructions") val instructions: String,
    @SerialName("realtime") val realtime: String? = null,
    @SerialName("realtimeOptions") val realtimeOptions: List<VoiceModeRealtimeOption>? = null,
    @SerialName("voice") val voice: String,
    @SerialName("voices") val voices: List<VoiceModeVoiceOption>
)
