package life.lifeos.core.featurekit.screens

import life.lifeos.core.network.ApiError
import java.util.concurrent.atomic.AtomicLong

/**
 * A read-only screen cache.
 *
 * Loads paint from [snapshot] before the network answers, with a recency caption
 * ([ScreenState.Loaded.savedAt]). Refreshes run via [refreshScreen] and write through.
 */
class CachedRead<Value : Any>(
    private val snapshot: ScreenSnapshot<Value>?,
    private val failed: (Throwable) -> ApiError,
) {
    /**
     * Bumped by every reload and replace. Only the call holding the latest number may update state
     * or write through.
     */
    private val generation = AtomicLong()

    /** Paints from a snapshot. Never downgrades already-fetched data. */
    suspend fun restore(
        update: ((ScreenState<Value>) -> ScreenState<Value>) -> Unit,
    ) {
        // Without a snapshot or a saved value, the state is left untouched.
        val saved = snapshot?.read() ?: return
        update { current ->
            when (current) {
                ScreenState.Loading -> ScreenState.Loaded(saved.value, savedAt = saved.savedAt)
                is ScreenState.Failed -> ScreenState.Loaded(saved.value, current.refusal, saved.savedAt)
                is ScreenState.Loaded -> current
            }
        }
    }

    /** Fetches and writes through. Superseding invalidates older answers and failures alike. */
    suspend fun reload(
        update: ((ScreenState<Value>) -> ScreenState<Value>) -> Unit,
        call: suspend () -> Value,
    ): RefreshOutcome {
        val mine = generation.incrementAndGet()
        val ticket = snapshot?.ticket()
        var answer: Result<Value>? = null
        val outcome = refreshScreen(
            { transform ->
                if (generation.get() == mine) update(transform)
            },
            failed,
            {
                val value = call()
                answer = Result.success(value)
                value
            },
        )
        // A refresh overtaken by an acknowledged write must not write through either.
        if (generation.get() != mine) return RefreshOutcome.Superseded
        val value = answer?.getOrNull()
        // Persists only a successful fetch when a ticket was issued. A null value is shown but
        // never written.
        if (outcome == RefreshOutcome.Refreshed && ticket != null && value != null) {
            snapshot?.write(value, ticket)
        }
        return outcome
    }

    /**
     * Shows an acknowledged write's result and persists it when the snapshot issued a ticket.
     * Supersedes any pending reload: its answer predates the write.
     */
    suspend fun replace(
        update: ((ScreenState<Value>) -> ScreenState<Value>) -> Unit,
        value: Value,
    ) {
        val ticket = snapshot?.ticket()
        // Makes any pending reload drop its updates and skip its write-through.
        generation.incrementAndGet()
        update { ScreenState.Loaded(value) }
        if (ticket != null) snapshot?.write(value, ticket)
    }
}
