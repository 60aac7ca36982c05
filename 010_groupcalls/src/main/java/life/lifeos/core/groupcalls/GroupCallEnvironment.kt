package life.lifeos.core.groupcalls

import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import life.lifeos.core.calls.CallRuntime
import life.lifeos.core.observability.Logger

// The store's outgoing delivery.  Each request is launched undispatched, so it starts in the
// order it was issued.  Cancellation is rethrown; any other failure is logged under the step's
// name.  Deliveries still running are tracked so `awaitDeliveries` can wait for them.
class GroupCallEnvironment(
    val logger: Logger,
    val runtime: CallRuntime,
) {
    private val deliveries = Collections.synchronizedSet(mutableSetOf<Job>())

    internal fun deliver(step: String, callId: String, request: suspend () -> Unit): Job {
        // Undispatched, the request runs to its first suspension before deliver returns, keeping
        // issue order.
        val job = runtime.scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                request()
            } catch (cause: CancellationException) {
                // Rethrown so cancellation stops the delivery instead of being logged as a
                // failure.
                throw cause
            } catch (cause: Exception) {
                logger.warning(
                    "group_call_${step}_failed",
                    mapOf("reason" to LogReason.of(cause), "callId" to callId),
                )
            }
        }
        // Requests that finished without suspending are skipped; if completion races the add, the
        // handler still removes the job.
        if (job.isActive) {
            deliveries += job
            job.invokeOnCompletion { deliveries.remove(job) }
        }
        return job
    }

    internal suspend fun awaitDeliveries() {
        // Iterating a synchronized set needs its lock; completions remove entries concurrently.
        val pending = synchronized(deliveries) { deliveries.toList() }
        pending.joinAll()
    }
}
