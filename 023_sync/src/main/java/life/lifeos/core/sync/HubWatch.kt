package life.lifeos.core.sync

import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Keeps a surface subscribed to the hub while it is attached.
 *
 * [attach] registers a named [SyncTask] for [topics]; [detach] drops it and
 * deregisters the task on [HubWatchParts.scope].
 *
 * The owner is held weakly. A subscription must never outlive the surface it
 * refreshes.
 *
 * @param parts Scheduling infrastructure supplied once at the composition root.
 */
class HubWatch(
    private val parts: HubWatchParts,
    private val topics: Set<SyncTopic> = setOf(SyncTopic.Messenger),
) {
    private var task: SyncTask? = null

    private var registration: UUID? = null

    /**
     * Registers a task that calls [refresh] on [owner] while it is still
     * reachable. Does nothing when a task is already attached.
     */
    suspend fun <Owner : Any> attach(
        name: String,
        owner: Owner,
        refresh: suspend (Owner) -> Unit,
    ) {
        if (task != null) return
        val weak = WeakReference(owner)
        val created =
            SyncTask(name, parts.sleeper, parts.logger) {
                weak.get()?.let { refresh(it) }
            }
        // Set before the suspending register, so a detach during registration clears it and the
        // identity check below catches that.
        task = created
        val id = parts.hub.register(created, topics)
        if (task === created) {
            registration = id
            return
        }
        // Detached while registering: undo the registration.
        parts.hub.unregister(id)
    }

    /** Drops the current task and deregisters it from the hub. */
    fun detach() {
        // Cleared first: an attach still inside register then sees a different task and
        // unregisters its own id.
        task = null
        // Null while registration is still pending; in that case attach undoes the registration
        // itself.
        val id = registration ?: return
        registration = null
        parts.scope.launch { parts.hub.unregister(id) }
    }
}
