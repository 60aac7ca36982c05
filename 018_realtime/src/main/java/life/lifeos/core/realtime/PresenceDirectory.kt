package life.lifeos.core.realtime

import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.PersonPresence
import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.SyncTopic
import life.lifeos.core.sync.TaskSleeper

/**
 * Keeps presence statuses of tracked people fresh while they are tracked.
 *
 * Identifiers are reference-counted, so several consumers may track the same person. While at
 * least one identifier is tracked, a shared `presence` sync task registered with [hub] queries
 * [api] in chunks; when the last identifier is released, the task is unregistered and the cached
 * state is cleared.
 *
 * A successful query replaces [people] with its response only. If a query fails, [people] keeps
 * its last published map.
 *
 * @property api presence query for tracked people.
 * @property hub registrar of the `presence` sync task.
 * @property sleeper passed to the sync task.
 * @property logger reporter of failed queries.
 */
public class PresenceDirectory(
    private val api: PresenceApi,
    private val hub: SyncHub,
    private val sleeper: Sleeper = TaskSleeper(),
    private val logger: Logger,
) {
    private val mutablePeople = MutableStateFlow<Map<String, PersonPresence>>(emptyMap())
    private val mutableViewerHidden = MutableStateFlow<Boolean?>(null)
    /**
     * Viewer count per tracked identifier; every entry is at least one.
     */
    private val viewers = MutableStateFlow<Map<String, Int>>(emptyMap())
    private val lifecycle = Mutex()
    private val generation = AtomicInteger(0)
    private var task: SyncTask? = null
    private var registration: UUID? = null

    /**
     * Person state indexed by person identifier. Empty until the first successful query and after
     * tracking stops.
     */
    public val people: StateFlow<Map<String, PersonPresence>> = mutablePeople.asStateFlow()

    /**
     * Whether the viewer has presence hiding enabled, as reported by the last successful query.
     * `null` means that no value has been observed yet; it is not `false`.
     */
    public val viewerHidden: StateFlow<Boolean?> = mutableViewerHidden.asStateFlow()

    /** Sorted keys with at least one viewer. */
    public val trackedIds: List<String>
        get() = viewers.value.keys.sorted()

    /** Current status for [personId]. A `null` result means that the directory has no status. */
    public fun status(personId: String): PersonPresence? = people.value[personId]

    /** Whether the cached status of [personId] is [PresenceState.Online]. */
    public fun isOnline(personId: String): Boolean = status(personId)?.state == PresenceState.Online

    /** Adds or increments the viewer count of every non-empty identifier in [ids]. */
    public suspend fun track(ids: List<String>) {
        lifecycle.withLock {
            val current = viewers.value
            val before = current.keys
            // A duplicate identifier within one call yields one map entry, so it adds one viewer,
            // not two.
            viewers.value = current + ids
                .filter { it.isNotEmpty() }
                .associateWith { (current[it] ?: 0) + 1 }
            // Only a change in the key set re-runs the query; raising the count of an already
            // tracked identifier does not.
            follow(before != viewers.value.keys)
        }
    }

    /**
     * Decrements the viewer count of every identifier in [ids]; releasing the last one stops
     * refreshes and clears the cache.
     */
    public suspend fun untrack(ids: List<String>) {
        lifecycle.withLock {
            val before = viewers.value.keys
            val next = viewers.value.toMutableMap()
            // Duplicates count once per call, and identifiers that are not tracked are ignored;
            // counts never drop below one, as the entry is removed instead.
            ids.toSet().forEach { key -> next[key]?.let { if (it > 1) next[key] = it - 1 else next.remove(key) } }
            viewers.value = next
            follow(before != next.keys)
        }
    }

    /** Drops every tracked identifier, stops refreshes and clears the cache. */
    public suspend fun reset() {
        lifecycle.withLock {
            viewers.value = emptyMap()
            stopFollowing()
        }
    }

    /**
     * Waits until the current presence task has settled. The task is read under the lifecycle lock
     * and awaited outside it, so lifecycle changes made while waiting are not included.
     */
    internal suspend fun settled() {
        lifecycle.withLock { task }?.settled()
    }

    private suspend fun follow(changed: Boolean) {
        if (viewers.value.isEmpty()) return stopFollowing()
        val current = task
        if (current != null) {
            // The tracked set changed: run the existing task again with the latest identifiers.
            if (changed) current.invalidate()
            return
        }
        // The task holds only a weak reference, so registering it with the hub does not keep this
        // directory alive; once the directory is collected, the task's reload does nothing.
        val owner = WeakReference(this)
        val created = SyncTask("presence", sleeper, logger, { owner.get()?.reload() })
        task = created
        registration = hub.register(created, setOf(SyncTopic.Presence))
        // Start the first query right away.
        created.invalidate()
    }

    private suspend fun stopFollowing() {
        // Incremented first so any reload already in flight discards its result.
        generation.incrementAndGet()
        registration?.let { hub.unregister(it) }
        registration = null
        task = null
        mutablePeople.value = emptyMap()
        mutableViewerHidden.value = null
    }

    private suspend fun reload() {
        val ids = trackedIds
        // Captured before any query; stopFollowing increments the generation, so the commit below
        // is skipped if tracking stopped or reset while queries ran.
        val started = generation.get()
        if (ids.isEmpty()) return
        val collected = LinkedHashMap<String, PersonPresence>()
        var hidden: Boolean? = null
        try {
            // With 450 identifiers this makes three queries of 200, 200 and 50; viewerHidden takes
            // the value from the last chunk.
            ids.chunked(PresenceApi.queryLimit).forEach { chunk ->
                val snapshot = api.query(chunk)
                snapshot.people.forEach { collected[it.id] = it }
                hidden = snapshot.viewerHidden
            }
            lifecycle.withLock {
                // Queries run outside the lock; re-check the generation before committing so a
                // query started before a reset or a newer generation cannot overwrite it.
                if (started == generation.get()) {
                    // The whole map is replaced, so people absent from the responses drop out of
                    // the cache.
                    mutablePeople.value = collected
                    mutableViewerHidden.value = hidden
                }
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it is neither logged nor treated as a failed query.
            throw error
        } catch (error: Exception) {
            // Only the reason and the number of people are logged, no identifiers. The last
            // published values stay in place.
            logger.warning(
                "presence_query_failed",
                mapOf("reason" to ApiError.wrap(error).logReason, "people" to ids.size.toString()),
            )
        }
    }
}
