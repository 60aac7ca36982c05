/*
 * Serializable transcript text with its language and model, plus a state that defaults to null
 * when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class VoiceTranscript(
    val language: String,
    val model: String,
    val state: VoiceTranscriptState? = null,
    val text: String,
)
