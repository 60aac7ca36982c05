package life.lifeos.core.sync.alerts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper

/// Retry policy for the failure alerts. The connection alert re-runs its
/// failed path when a recovery signal arrives (debounced) and, as a fallback,
/// whenever connectivity is observed online (retryIfOnline). Each run holds a
/// fixed spinner floor so the card gives feedback even when the workspace
/// answers instantly.
class AlertRetries(
    internal val parts: Parts,
    private val connected: () -> Boolean,
    private val retriesFor: (key: String) -> List<suspend () -> Unit>,
    private val changed: (key: String) -> Unit,
) {
    /** Grouped infra params. */
    class Parts(
        val scope: CoroutineScope,
        val sleeper: Sleeper,
        val logger: Logger,
        val timing: AlertTiming,
    )

    private val retrying = mutableSetOf<String>()

    /** Whether [key]'s retry spinner is showing. */
    fun isRetrying(key: String): Boolean = key in retrying

    /** Re-run [key]'s failed path behind the fixed spinner floor. */
    suspend fun run(key: String) {
        // A repeat call while the spinner is showing returns at once; it is neither queued nor
        // merged.
        if (key in retrying) return
        val retries = retriesFor(key)
        // With no retries the key never enters retrying and changed is not called.
        if (retries.isEmpty()) return
        retrying += key
        changed(key)
        try {
            // The floor starts before the retries so the two overlap: the spinner shows for the
            // longer of minRetrying and the retries' own time, not their sum.
            val floor = parts.scope.async { parts.sleeper.sleep(parts.timing.minRetrying) }
            for (retry in retries) retry()
            floor.await()
        } finally {
            // Clearing in finally hides the spinner even when a retry throws or is cancelled.
            retrying -= key
            changed(key)
        }
    }

    /** Observe recoveries: one debounced connection retry per burst of signals. */
    suspend fun observe(recovery: ConnectionRecovery) {
        coroutineScope {
            var debounce: Job? = null
            recovery.signals.collect {
                debounce?.cancel()
                debounce =
                    launch {
                        parts.sleeper.sleep(parts.timing.recoveryDebounce)
                        // A later signal cancels this job; the check keeps a superseded wait from
                        // launching a retry.
                        ensureActive()
                        // Run from parts.scope so the retry outlives this debounce
                        // job being cancelled by the next signal.
                        parts.scope.launch { run("connection") }
                    }
            }
        }
    }

    private var onlineRetry: Job? = null

    /**
     * Active-retry fallback: while connectivity is observed online, re-run the
     * connection alert's failed path (debounced; connectivity re-checked after
     * the wait), then hold a cooldown so at most one attempt runs per window.
     */
    fun retryIfOnline() {
        if (onlineRetry != null || !connected()) return
        onlineRetry =
            parts.scope.launch {
                try {
                    parts.sleeper.sleep(parts.timing.recoveryDebounce)
                    if (connected()) {
                        parts.logger.info("alert_connection_retry_online")
                        run("connection")
                    }
                    // The cooldown runs inside the job, so onlineRetry stays set and blocks new
                    // attempts, even after an offline re-check.
                    parts.sleeper.sleep(parts.timing.onlineRetryCooldown)
                } finally {
                    onlineRetry = null
                }
            }
    }
}
