/*
 * Serializable record of voice limits and feature flags; messageSpeech is the only optional field,
 * defaulting to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class VoiceCapability(
    val languages: List<String>,
    val maxAudioBytes: Double,
    val maxAudioSeconds: Double,
    val maxSpeakCharacters: Double,
    val messageSpeech: Boolean? = null,
    val speak: Boolean,
    val streaming: Boolean,
    val transcribe: Boolean,
)
