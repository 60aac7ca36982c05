/*
 * Serializable reply to a voice-mode confirmation, pairing the chosen answer with an id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class VoiceModeConfirmAnswer(
    val answer: VoiceModeConfirmAnswerAnswer,
    val id: String,
)
