/*
 * Serializable record pairing transcribed text with the language it was recognized in.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class VoiceTranscriptionResult(
    val language: String,
    val text: String,
)
