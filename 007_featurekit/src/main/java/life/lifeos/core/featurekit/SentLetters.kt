package life.lifeos.core.featurekit

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey

/**
 * Persistence for the client keys of messages the server has accepted, plus a live
 * stream of each confirmation.
 */
class SentLetters(
    private val defaults: AccountDefaults,
) {
    /**
     * With no replay, a late subscriber sees only later confirmations; DROP_OLDEST lets tryEmit
     * always succeed without suspending.
     */
    private val mutableConfirmed = MutableSharedFlow<String>(
        extraBufferCapacity = BUFFER,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Client keys whose sends the server has acknowledged, live. */
    val confirmed: SharedFlow<String> = mutableConfirmed.asSharedFlow()

    /**
     * Reads the stored list on every call; only the last LIMIT keys are ever found.
     */
    fun has(key: String): Boolean = defaults.strings(STORAGE).orEmpty().contains(key)

    /**
     * Persists first, signals second, so the key is stored even with no subscriber
     * attached.
     */
    fun mark(key: String) {
        val stored = defaults.strings(STORAGE).orEmpty()
        // A repeated key is not re-added, so its place is not refreshed; at 64 stored keys a new
        // one evicts the oldest.
        if (key !in stored) defaults.set((stored + key).takeLast(LIMIT), STORAGE)
        // Emits even when the key was already stored.
        mutableConfirmed.tryEmit(key)
    }

    private companion object {
        // Confirmations buffered for slow subscribers; the oldest are dropped beyond this.
        const val BUFFER = 8

        // Only the most recent keys are kept, in session-scoped storage.
        const val LIMIT = 64

        val STORAGE = AccountKey.session("sent-letters")
    }
}
