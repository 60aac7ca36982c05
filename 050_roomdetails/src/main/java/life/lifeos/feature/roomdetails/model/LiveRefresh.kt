package life.lifeos.feature.roomdetails.model

import java.util.UUID
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withContext
import life.lifeos.core.sync.SyncDependencies
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.SyncTopic

/**
 * Keeps a roomdetails surface's data live by giving that surface its *own* [SyncTask] to run its
 * [refresh] on, registered with the sync hub rather than reimplemented here.
 *
 * @param sync The `core:sync` dependencies to register the surface on.
 */
class LiveRefresh(private val sync: SyncDependencies) {
    private var registration: UUID? = null

    /**
     * Registers a task running [refresh] against [topics] with the sync hub and suspends until
     * cancelled, unregistering it again on the way out.
     */
    suspend fun follow(
        name: String,
        topics: Set<SyncTopic>,
        refresh: suspend () -> Unit,
    ) {
        if (registration != null) return // Already following — keeps follow() safe to re-enter.
        val task = SyncTask(name, sync.sleeper, sync.logger) { refresh() }
        val id = sync.hub.register(task, topics)
        registration = id
        try {
            task.invalidate() // Resync once up front.
            // follow() only ends by cancellation, so the finally block is the single exit path.
            awaitCancellation()
        } finally {
            // The coroutine is already cancelled when this runs, so NonCancellable lets the
            // cleanup finish instead of being cut short.
            withContext(NonCancellable) {
                // Clearing this lets a later follow() register again.
                registration = null
                sync.hub.unregister(id)
            }
        }
    }
}
