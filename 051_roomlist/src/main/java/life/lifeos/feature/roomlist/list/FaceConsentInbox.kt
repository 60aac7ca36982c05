package life.lifeos.feature.roomlist.list

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.DecideFaceConsentDecision
import life.lifeos.core.contracts.FaceConsentRequest
import life.lifeos.core.featurekit.alerts.actionKind
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.decideFaceConsent
import life.lifeos.core.sync.faceConsentRequests
import life.lifeos.feature.roomlist.RoomListContext

/**
 * Inbox for face-consent requests. Holds the pending set, the request being
 * reviewed, and the busy flag so only one decision is saved at a time.
 */
class FaceConsentInbox(private val context: RoomListContext) {
    private val mutableState = MutableStateFlow(State())
    private val watch = HubWatch(
        HubWatchParts(context.hub, context.sleeper, context.logger, context.appScope)
    )
    /**
     * Conflated, so several show requests made before the screen collects collapse into one.
     */
    private val shows = Channel<Unit>(Channel.CONFLATED)

    val state: StateFlow<State> = mutableState.asStateFlow()

    /** Requests to show the face-consent card, e.g. from a notification tap. */
    val showRequests: Flow<Unit> = shows.receiveAsFlow()

    data class State(
        val requests: List<FaceConsentRequest> = emptyList(),
        val busy: String? = null,
        val reviewing: FaceConsentRequest? = null
    )

    suspend fun start() {
        // The list is loaded once before hub updates start arriving.
        refresh()
        watch.attach("face-consent-requests", this) { it.refresh() }
    }

    suspend fun refresh() {
        try {
            val requests = context.messenger.faceConsentRequests().requests
            mutableState.update { current ->
                current.copy(
                    requests = requests,
                    // Keep reviewing only a request that is still pending.
                    reviewing = current.reviewing?.takeIf { requests.contains(it) }
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled coroutine stops instead of being logged as a failed read.
            throw e
        } catch (e: Exception) {
            // A failed read leaves the current list in place.
            context.logger.info("face_consent_requests_unread", mapOf("reason" to ApiError.wrap(e).logReason))
        }
    }

    fun review(request: FaceConsentRequest) {
        mutableState.update { it.copy(reviewing = request) }
    }

    /** Closes the review unless a decision is being saved. */
    fun closeReview() {
        // While a decision is saving, the review stays open until that decision settles.
        mutableState.update { if (it.busy == null) it.copy(reviewing = null) else it }
    }

    /**
     * Answer one request. The card is removed on a fulfilled decision rather
     * than waiting on the next refresh.
     */
    suspend fun decide(request: FaceConsentRequest, decision: DecideFaceConsentDecision) {
        // A second decision while one is being saved is dropped, not queued.
        if (mutableState.value.busy != null) return
        mutableState.update { it.copy(busy = request.id) }
        try {
            context.messenger.decideFaceConsent(request.id, decision)
            // Matched by id, so the card goes even if the held copy differs from the one reviewed.
            mutableState.update { current ->
                current.copy(
                    requests = current.requests.filterNot { it.id == request.id },
                    reviewing = null
                )
            }
            context.toast(decided(request, decision))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            refused(ApiError.wrap(e))
        } finally {
            // Cleared on success, failure and cancellation alike, so decide and closeReview work
            // again afterwards.
            mutableState.update { it.copy(busy = null) }
        }
    }

    /**
     * Reloads the requests, opens the review of the given one if it is still
     * pending, and asks the screen to show the card.
     */
    suspend fun show(consentId: String) {
        refresh()
        // If the refresh failed, this searches the list from before it.
        val request = mutableState.value.requests.firstOrNull { it.id == consentId }
        context.logger.info("face_consent_request_shown", mapOf("request" to if (request == null) "gone" else "pending"))
        request?.let(::review)
        // Sent even when the request is gone, so the card still opens. On a conflated channel
        // trySend never suspends.
        shows.trySend(Unit)
    }

    /** Stops watching the hub. */
    fun close() {
        watch.detach()
    }

    private fun decided(request: FaceConsentRequest, decision: DecideFaceConsentDecision): String =
        if (decision == DecideFaceConsentDecision.Grant) {
            context.localizer.text(
                StringKeys.peopleFaceConsentRequestAllowed,
                mapOf("name" to request.requester.displayName)
            )
        } else {
            context.localizer.text(StringKeys.peopleFaceConsentRequestDeclined)
        }

    private suspend fun refused(error: ApiError) {
        context.logger.warning("face_consent_decision_failed", mapOf("reason" to error.logReason))
        // An error with no code gets the generic failure text, and a coded one gets its own
        // message.
        val text = if (error.code != null) {
            context.localizer.message(error)
        } else {
            context.localizer.text(StringKeys.peopleFaceConsentRequestFailed)
        }
        context.toast(text, error.actionKind)
        // The request was already settled elsewhere: drop the review and reload.
        if (error.code in SETTLED) {
            mutableState.update { it.copy(reviewing = null) }
            refresh()
        }
    }

    private companion object {
        // Error codes for a request that was withdrawn or already answered.
        val SETTLED = setOf("unknown_face_consent", "face_consent_already_decided")
    }
}
