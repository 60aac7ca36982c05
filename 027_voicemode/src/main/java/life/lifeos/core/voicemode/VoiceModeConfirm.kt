/*
 * Records answers to the confirmation card on screen and folds agent views and heard speech into
 * Live state. answerHeld marks the card answered at once, sends the confirm call in the
 * background, and undoes the mark if delivery fails.
 */
package life.lifeos.core.voicemode

import kotlinx.coroutines.launch
import life.lifeos.core.contracts.VoiceModeConfirmAnswerAnswer

/** Answers the card on screen. */
fun VoiceModeCenter.answerHeld(id: String, answer: VoiceModeConfirmAnswerAnswer, ) {
    val live = mutable.value as? VoiceModeState.Live ?: return
    // An answer for a card that is no longer on screen is dropped.
    if (live.card?.id != id) return
    update {
        it.copy(answered = id, correcting = answer == VoiceModeConfirmAnswerAnswer.Correct)
    }
    runtime.scope.launch {
        if (delivered(VoiceModeRpc.confirm(id, answer))) return@launch
        logger.warning("voice_mode_confirmation_not_answered", mapOf("answer" to answer.raw))
        update {
            val current = it
            // Undo only while this id is still the answer, so a newer answer is not cleared.
            if (current.answered == id) current.copy(answered = null, correcting = false) else current
        }
    }
}

internal fun VoiceModeState.Live.withAgent(view: VoiceAgentView) =
    copy(
        agent = view,
        // A fresh card closes the correction step.
        correcting = correcting && view.confirmation.let { it == null || it.id == answered },
        dismissedCards = if (view.cards?.messageId == agent.cards?.messageId) dismissedCards
            else emptySet(),
        pickPhase = if (view.pick?.id == agent.pick?.id) pickPhase else VoicePickPhase.Waiting,
    )

fun VoiceModeCenter.dismissHeld(key: String) = update {
    it.copy(dismissedCards = it.dismissedCards + key)
}

internal fun VoiceModeState.Live.heard(segment: VoiceSegment) = copy(
    subtitles = subtitles.with(segment),
    // A non-blank utterance from you closes the correction step.
    correcting = correcting && !(segment.speaker == VoiceSpeaker.You && segment.text.isNotBlank()),
)
