package life.lifeos.core.artifacts

import life.lifeos.core.contracts.VoiceTranscript
import life.lifeos.core.contracts.VoiceTranscriptState

/**
 * What the bubble shows for a voice turn: the transcript text, a quiet
 * "working on it" while it is in flight, a quiet failure, or nothing
 * when there is no transcript or its text is empty.
 */
sealed interface TranscriptPhase {
    data class Text(val text: String) : TranscriptPhase
    data object Working : TranscriptPhase
    data object Failed : TranscriptPhase
    data object Hidden : TranscriptPhase

    companion object {
        fun of(transcript: VoiceTranscript?): TranscriptPhase = when {
            transcript == null -> Hidden
            // Pending and Failed are checked before the text, so an in-flight or failed transcript
            // with empty text still shows Working or Failed.
            transcript.state == VoiceTranscriptState.Pending -> Working
            transcript.state == VoiceTranscriptState.Failed -> Failed
            // Only a settled transcript with empty text is hidden.
            transcript.text.isEmpty() -> Hidden
            else -> Text(transcript.text)
        }
    }
}
