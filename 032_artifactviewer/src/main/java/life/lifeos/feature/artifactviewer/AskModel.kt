package life.lifeos.feature.artifactviewer

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.SendOutcome

/**
 * The model behind the ask box: whether a send is in flight, and what the
 * outcome was. Questions go out through the room [timeline].
 */
@Stable
class AskModel(
    private val origin: ArtifactViewing,
    private val timeline: RoomTimeline,
    private val intents: IntentLedger,
    private val scope: CoroutineScope,
) {
    val draftKey: String = origin.id

    /** True between pressing send and the timeline's answer. */
    var sending: Boolean by mutableStateOf(false)
        private set

    /**
     * Asks [consent] first; only when it is given is the draft submitted and
     * [onVerdict] called with the outcome.
     */
    fun send(draft: String, consent: AiConsentGate, onVerdict: (AskVerdict) -> Unit) {
        // [sending] is set before launching, so a second press before the coroutine runs already
        // sees it as true.
        if (!AskDraft.canSend(draft, sending)) return
        sending = true
        scope.launch {
            try {
                if (consent.ensure()) onVerdict(submit(draft))
            } finally {
                // Reset in finally, so refused consent, cancellation or a thrown error still
                // clears the in-flight flag.
                sending = false
            }
        }
    }

    suspend fun submit(draft: String): AskVerdict {
        // The ledger key is derived from the room, the asked-about message and the trimmed draft.
        val scope = "ask.${origin.roomId}"
        // A missing message id becomes empty; e.g. message "m1" and draft " hi " give "m1\nhi".
        val intent = "${origin.messageId.orEmpty()}\n${draft.trim()}"
        val request =
            AskDraft.message(draft, origin.messageId, intents.key(scope, intent))
        return when (val outcome = timeline.send(request)) {
            is SendOutcome.Accepted, SendOutcome.Queued, SendOutcome.Uncertain -> {
                // An uncertain outcome is settled the same as an accepted one.
                intents.settle(scope, intent)
                AskVerdict.Sent
            }

            // Nothing was sent, so the intent stays unsettled.
            is SendOutcome.Refused -> AskVerdict.Kept(outcome.error)
        }
    }

    /**
     * Cancels the injected scope, ending any send still in flight.
     */
    fun close() = scope.cancel()
}
