package life.lifeos.core.voicemode

import kotlinx.coroutines.CompletableDeferred
import life.lifeos.core.contracts.EndVoiceSessionRequestReason
import life.lifeos.core.contracts.StartVoiceSessionRequest

/**
 * Mutable per-session state for one voice attempt.
 */
internal class VoiceAttempt {
    /**
     * The start request the attempt sent.
     */
    var request: StartVoiceSessionRequest? = null

    /**
     * The reason the attempt's end reports.
     */
    var endAs: EndVoiceSessionRequestReason = EndVoiceSessionRequestReason.UserEnded

    /**
     * Raw trigger recorded for how the attempt ended.
     */
    var endedBy: String = VoiceEndTrigger.StartCancelled.raw

    /**
     * Completed once the attempt has settled.
     */
    val settled: CompletableDeferred<Unit> = CompletableDeferred()
}
