/*
 * Keeps the account's AI-data consent in three places (the local store, the server, and a state
 * flow the UI reads) and lets callers suspend until the user answers. begin loads the stored
 * record. answer, revoke and adopt save a new record, update the state and complete every waiter
 * of ensure. refresh reconciles with the server through AiConsentMerge. A decision saved as
 * pending is uploaded in the scope, and it is marked sent only if it is still the stored one when
 * the write returns.
 */
package life.lifeos.core.featurekit.consent

import java.time.Instant
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * The signed-in account's AI-data consent: the stored decision, the server's record and the
 * question put to the user. A decision is kept locally as pending until the server has it.
 */
class AiConsent(
    private val remote: AiConsentRemoteApi,
    private val store: AiConsentStore,
    private val scope: CoroutineScope,
    private val logger: Logger,
    private val now: () -> Instant = Instant::now,
) : AiConsentGate {
    private val mutable = MutableStateFlow(AiConsentState())
    val state: StateFlow<AiConsentState> = mutable.asStateFlow()

    /** Waiters of [ensure], answered by the next [answer]. */
    private val waiting = mutableListOf<CompletableDeferred<Boolean>>()

    override val granted: Boolean get() = state.value.granted

    /**
     * Loads the account's stored decision. An account that was signed in before this install
     * first asked ([existing]) and has not decided is asked now.
     */
    fun begin(existing: Boolean) {
        val record = store.record()
        // A first sign-in on this install (existing false) is not asked here; an older account
        // whose record has no decidedAt is.
        mutable.value = AiConsentState(
            granted = record.granted,
            text = store.text,
            asking = existing && record.decidedAt == null,
        )
    }

    /** Drops the ended account's consent; a pending question is answered with no. */
    fun end() {
        mutable.value = AiConsentState()
        // Any caller suspended in ensure resumes with false, so nothing keeps waiting on the
        // consent of an account that has ended.
        settleWaiting(false)
    }

    /** The same as [end]: nothing of the account stays in memory. */
    fun reset() = end()

    /** Merges the server's record with the local decision, uploading a decision the server lacks. */
    suspend fun refresh() {
        // A failed read is logged and leaves the state as it was; a null reply also ends the
        // refresh.
        val server = try {
            remote.read()
        } catch (failure: Exception) {
            logger.warning("ai_consent_read_failed", mapOf("reason" to ApiError.wrap(failure).logReason))
            return
        } ?: return
        store.saveText(server.text)
        // The merge weighs the local record, its pending flag and the server's record. Its adopted
        // record is stored, and upload says whether the server still needs it.
        val merge = AiConsentMerge.of(store.record(), store.pending, server.record)
        store.save(merge.adopted, pending = merge.upload)
        // Server text wins; when the server has none, the current text is kept.
        mutable.update { it.copy(granted = merge.adopted.granted, text = server.text ?: it.text) }
        if (merge.upload) upload(merge.adopted)
    }

    override suspend fun ensure(): Boolean {
        // If consent is already granted there is no question. Otherwise the waiter is queued
        // before asking is raised, so an answer given at once still finds it.
        if (granted) return true
        val answer = CompletableDeferred<Boolean>()
        synchronized(waiting) { waiting += answer }
        mutable.update { it.copy(asking = true) }
        // Resumes on answer, revoke, adopt or end.
        return answer.await()
    }

    /** The user's answer to the question: it is kept, sent, and handed to every waiter. */
    fun answer(granted: Boolean) {
        // Saving comes before settling, so a waiter resumed with true already sees granted set.
        decide(granted)
        settleWaiting(granted)
    }

    /** Withdraws consent. */
    fun revoke() = answer(granted = false)

    /** Takes a decision the server has already recorded, as onboarding does. */
    fun adopt(granted: Boolean) {
        // Saved with pending false, so no upload follows.
        val record = AiConsentRecord(granted, now())
        store.save(record, pending = false)
        mutable.update { it.copy(granted = granted, asking = false) }
        settleWaiting(granted)
    }

    private fun decide(granted: Boolean) {
        val record = AiConsentRecord(granted, now())
        store.save(record, pending = true)
        mutable.update { it.copy(granted = granted, asking = false) }
        // Launched in the scope so that answer returns without waiting on the network.
        scope.launch { upload(record) }
    }

    private suspend fun upload(record: AiConsentRecord) {
        try {
            val written = remote.write(record.granted)
            // A later decision made meanwhile stays pending for the next refresh.
            if (store.record() == record) store.save(record, pending = false)
            // Text returned by the write is stored but reaches the state flow only at the next
            // begin or refresh.
            written?.text?.let(store::saveText)
        } catch (failure: Exception) {
            logger.warning("ai_consent_write_failed", mapOf("reason" to ApiError.wrap(failure).logReason))
        }
    }

    private fun settleWaiting(granted: Boolean) {
        // The list is copied and cleared under the lock, and the deferreds are completed outside
        // it.
        val answered = synchronized(waiting) { waiting.toList().also { waiting.clear() } }
        answered.forEach { it.complete(granted) }
    }
}
