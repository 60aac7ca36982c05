package life.lifeos.feature.organizations.rules

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Settles each acceptance `token` once. Calls with a token that already has an attempt
 * share that attempt's outcome. An outcome that [keeps] rejects is forgotten, so a later
 * call with the same token runs a fresh attempt.
 */
class AcceptanceLedger<Outcome>(
    private val scope: CoroutineScope,
    private val keeps: (Outcome) -> Boolean,
) {
    private val attempts = mutableMapOf<String, Deferred<Outcome>>()

    suspend fun outcome(
        token: String,
        attempt: suspend () -> Outcome,
    ): Outcome {
        attempts[token]?.let { return it.await() }
        lateinit var task: Deferred<Outcome>
        // Started lazily so the body, which compares against task, cannot run before task is
        // assigned and stored in the map.
        task = scope.async(start = CoroutineStart.LAZY) {
            attempt().also { outcome ->
                // An outcome that is not kept is dropped so the same token can be tried again.
                if (!keeps(outcome) && attempts[token] == task) {
                    attempts.remove(token)
                }
            }
        }
        // Stored before awaiting so concurrent calls with this token find and share this attempt.
        attempts[token] = task
        return task.await()
    }
}
