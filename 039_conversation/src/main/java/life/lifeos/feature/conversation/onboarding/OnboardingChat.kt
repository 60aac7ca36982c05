package life.lifeos.feature.conversation.onboarding

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OnboardingConsent
import life.lifeos.core.contracts.OnboardingState
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.sync.OutgoingMessage
import life.lifeos.core.sync.SyncTopic
import life.lifeos.core.voicemode.VoiceModeState

/**
 * Records the onboarding cloud-inference opt-in and owns the chat surface's stage watchers.
 *
 * One pending attempt is **resent carrying the same key** on retry, and a toggle flip
 * mints a fresh one. On acceptance the onboarding state adopts the server's answer and,
 * without blocking the decision, the messenger topic and the AI-consent read model
 * refresh.
 *
 * The stage watchers are **observers**: they turn a stage refusal into a re-fetch of the
 * onboarding stage and nothing more.
 */
public class OnboardingChat(
    private val ports: OnboardingChatPorts,
) {
    /** A decision in progress, and the refusal against the newest one. */
    public data class Decision(
        public val sending: Boolean? = null,
        public val failure: ApiError? = null,
    )

    private val mutable = MutableStateFlow(Decision())
    private var attempt: OnboardingConsent? = null

    public val decision: StateFlow<Decision> = mutable.asStateFlow()

    /**
     * Records the choice. The server's answer is adopted as the onboarding state. A
     * refused decision surfaces its failure and keeps the surface up.
     */
    public suspend fun decide(granted: Boolean) {
        // Overlapping calls are dropped while a decision is in flight, so only one POST
        // resolves `attempt`.
        if (mutable.value.sending != null) return
        // A retry of the same choice resends the pending attempt, including its random
        // `updatedAt`, so the server sees the same key. Flipping the choice mints a new attempt,
        // and so does any decision after an acceptance, since acceptance clears `attempt`.
        val consent = attempt.takeIf { it?.granted == granted }
            ?: OnboardingConsent(clientRequestId = UUID.randomUUID().toString(), granted = granted)
            .also { attempt = it }
        // A non-null `sending` is the lock checked above, and it also tells the surface which
        // choice is going out.
        mutable.value = Decision(sending = granted)
        val answer: OnboardingState
        try {
            answer = ports.api.send(
                Endpoint(
                    method = HTTPMethod.Post,
                    path = PATH,
                    decoder = OnboardingState.serializer(),
                    body = RequestBody.Json(
                        contractJson.encodeToString(OnboardingConsent.serializer(), consent).encodeToByteArray(),
                    ),
                ),
            )
        } catch (failure: CancellationException) {
            // Cancellation is a reset, not a refusal: clear the lock so the surface is
            // not left sending over a half-finished choice.
            mutable.value = Decision()
            throw failure
        } catch (failure: Exception) {
            // A refusal keeps `attempt`, so retrying the same choice carries the same key.
            refused(ApiError.wrap(failure))
            return
        }
        // The attempt is dropped only once the server has accepted it.
        attempt = null
        ports.aiConsent.adopt(consent.granted)
        ports.session.accept(answer)
        mutable.value = Decision()
        // This runs after the lock is released, so a slow refresh never holds the surface in
        // `sending`.
        synced()
    }

    /**
     * Refreshes the messenger topic and the AI-consent read model off the caller, so the
     * decision returns without waiting on the round-trip.
     */
    private fun synced() {
        // This is launched on the sync scope rather than the caller's coroutine, so cancelling
        // `decide` does not cancel the refresh.
        ports.sync.scope.launch {
            ports.sync.hub.invalidate(SyncTopic.Messenger)
            ports.aiConsent.refresh()
        }
    }

    /**
     * Re-fetches the stage whenever a send newly refuses with `onboarding_consent_required`.
     * Sends already seen refused do not trigger it again.
     */
    public suspend fun watch(pending: Flow<List<OutgoingMessage>>) {
        // These are the refused ids from the previous emission only. An id that leaves the refused
        // set and returns counts as new again. For example, emissions {a}, {a,b}, {b} refresh,
        // refresh, then nothing.
        var refusedBefore = emptySet<String>()
        pending.collect { sends ->
            val refused = sends
                .filter { (it.state as? OutgoingMessage.State.Refused)?.code == CONSENT_REQUIRED }
                .mapTo(HashSet()) { it.id }
            if ((refused - refusedBefore).isNotEmpty()) ports.session.refresh()
            refusedBefore = refused
        }
    }

    /**
     * The voice-call half of `watch`: a consent refusal re-fetches the stage.
     * [states] narrows to the held call's room — a refusal in another room's call is no
     * signal about this one.
     */
    public suspend fun watchVoice(states: Flow<VoiceModeState>, roomId: String) {
        // Unlike `watch`, earlier refusals are not remembered, so each matching emission
        // refreshes.
        states.collect { state ->
            if (state is VoiceModeState.Refused &&
                state.roomId == roomId &&
                state.code == CONSENT_REQUIRED
            ) {
                ports.session.refresh()
            }
        }
    }

    /** Settles a refusal: logs it and surfaces the failure. A stage conflict also
     *  re-fetches the stage. */
    private fun refused(failure: ApiError) {
        // Only the failure's `logReason` is logged.
        ports.sync.logger.warning(
            "onboarding_consent_failed",
            mapOf("reason" to failure.logReason),
        )
        // Replacing the whole `Decision` also clears `sending`, which releases the lock for a
        // retry.
        mutable.value = Decision(failure = failure)
        // Other refusals leave the held stage as it is.
        if (failure.code == STAGE_CONFLICT) ports.session.refresh()
    }

    private companion object {
        const val PATH: String = "/onboarding/consent"

        /** The stage the client holds is stale; the way out is a re-fetch. */
        internal const val STAGE_CONFLICT: String = "onboarding_stage_conflict"

        /** The AI-inference gate: a send refused before onboarding consent allows it. */
        internal const val CONSENT_REQUIRED: String = "onboarding_consent_required"
    }
}
