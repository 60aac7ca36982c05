package life.lifeos.core.sync

import java.util.Collections
import java.util.WeakHashMap
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomPreferences

/**
 * Owns the room-to-timeline mapping: creates a [RoomTimeline] on first use,
 * keeps a bounded LRU of detached timelines so reopening a recent room reuses
 * it, and reference-counts holders so a timeline is only stopped once its
 * last holder releases it.
 */
class TimelineDirectory(private val dependencies: SyncDependencies) {

    /** Active timelines, keyed by room id. */
    private val timelines = mutableMapOf<String, RoomTimeline>()
    /**
     * Number of outstanding retain calls per room. A missing key means the room is not retained.
     */
    private val holders = mutableMapOf<String, Int>()

    /** Parked timelines in access order; the least recently used is evicted past [PARKED]. */
    private val parked = ParkedTimelines()

    /**
     * Timelines that lost their last holder and are stopping; [park] shelves
     * one only if it is still the stopping generation for its room.
     */
    private val stopping = mutableMapOf<String, RoomTimeline>()

    /**
     * Timelines that were active during a history clear; [park] must not
     * shelve them afterwards. Held weakly.
     */
    private val cleared = Collections.newSetFromMap(WeakHashMap<RoomTimeline, Boolean>())

    init {
        dependencies.timelineShelf.onEvicted = ::evictStored
    }

    /** The single timeline instance for [roomId], created on first use. */
    fun timeline(roomId: String): RoomTimeline = synchronized(timelines) {
        // Prefer a parked instance over creating a new one.
        timelines[roomId] ?: parked[roomId] ?: timelines.getOrPut(roomId) {
            RoomTimeline(roomId, dependencies)
        }
    }

    /**
     * Counts a holder for [roomId] and returns its timeline, moving a parked
     * instance back to the active set.
     */
    fun retain(roomId: String): RoomTimeline = synchronized(timelines) {
        holders[roomId] = (holders[roomId] ?: 0) + 1
        timelines.getOrPut(roomId) {
            parked.remove(roomId) ?: RoomTimeline(roomId, dependencies)
        }
    }

    /** Drops any parked or stopping instance, then applies [preferences] to the active timeline, if any. */
    fun applyPreferences(preferences: RoomPreferences) {
        // Evicting first keeps a parked or stopping instance from being reused later without these
        // preferences.
        evict(preferences.roomId)
        val open = synchronized(timelines) { timelines[preferences.roomId] }
        open?.applyPreferences(preferences)
    }

    /**
     * Records a history clear: an active timeline clears through
     * [throughSequence]; otherwise the shelved snapshot is dropped.
     */
    suspend fun historyCleared(roomId: String, throughSequence: String) {
        // Evicting first keeps a pre-clear parked copy from being revived.
        evict(roomId)
        val open = synchronized(timelines) { timelines[roomId] }
        if (open != null) {
            open.clearedThrough(throughSequence)
        } else {
            dependencies.timelineShelf.drop(roomId)
        }
    }

    /** Drops any parked or stopping instance for [roomId] and returns the stopping one. */
    fun released(roomId: String): RoomTimeline? = evict(roomId)

    /** Tears down a room the account left: its timeline or shelved snapshot, then its outbox. */
    suspend fun departed(roomId: String) {
        evict(roomId)
        val timeline = synchronized(timelines) { timelines[roomId] }
        if (timeline != null) {
            timeline.departed()
        } else {
            dependencies.timelineShelf.drop(roomId)
        }
        // A false result means the outbox kept the room's entries. This is only logged.
        if (!dependencies.outbox.dropRoom(roomId)) {
            dependencies.logger.warning("room_departure_outbox_kept", mapOf("room" to roomId))
        }
    }

    /**
     * Drops parked and stopping instances, marks the active ones as cleared
     * so they are never parked, then clears the shelf.
     */
    suspend fun clearHistory(): Boolean {
        synchronized(timelines) {
            parked.clear()
            stopping.clear()
            // Held weakly, so marked timelines that are later discarded don't stay referenced
            // here.
            cleared.addAll(timelines.values)
        }
        return dependencies.timelineShelf.clear()
    }

    /**
     * Undoes an optimistic reaction. An active timeline rolls it back itself;
     * otherwise a parked copy and the shelved snapshot are both reverted.
     */
    suspend fun reactionRolledBack(pending: PendingReaction) {
        // Both lookups happen under one lock so they reflect the same moment.
        val (open, parkedCopy) = synchronized(timelines) {
            timelines[pending.roomId] to parked[pending.roomId]
        }
        if (open != null) {
            open.rollBackReaction(pending)
            return
        }
        // The parked copy and the shelved snapshot are separate, so each is reverted.
        parkedCopy?.rollBackReaction(pending)
        val shelf = dependencies.timelineShelf
        val ticket = shelf.ticket()
        withContext(dependencies.io) {
            val stored = shelf.read(pending.roomId) ?: return@withContext
            val reverted = stored.rollingBack(pending)
            // Same instance means rollingBack found nothing to revert, so no write happens.
            if (reverted !== stored) shelf.write(pending.roomId, reverted, ticket)
        }
    }

    /** Drops parked and stopping instances under memory pressure; active timelines are kept. */
    fun trimMemory() {
        synchronized(timelines) {
            parked.clear()
            stopping.clear()
        }
    }

    /** A new pins cache for [roomId]. */
    fun pins(roomId: String): RoomPinsCache =
        RoomPinsCache(roomId, dependencies)

    /** How many holders currently retain [roomId]. */
    fun holderCount(roomId: String): Int = synchronized(timelines) {
        holders[roomId] ?: 0
    }

    /** Releases one holder of [roomId]. */
    suspend fun release(roomId: String) {
        leave(roomId, null)
    }

    /** Releases one holder of [timeline]; ignored if another instance now owns the room. */
    suspend fun release(timeline: RoomTimeline) {
        leave(timeline.roomId, timeline)
    }

    /** Forgets every holder and cached instance, then stops every active timeline. */
    suspend fun releaseAll() {
        val all = synchronized(timelines) {
            holders.clear()
            parked.clear()
            stopping.clear()
            // The list is copied before clearing so the suspending stop calls run outside the
            // lock.
            timelines.values.toList().also { timelines.clear() }
        }
        all.forEach { it.stop() }
    }

    private suspend fun leave(roomId: String, expected: RoomTimeline?) {
        val (last, refusal) = synchronized(timelines) {
            detach(roomId, expected)
        }
        if (refusal != null) {
            dependencies.logger.warning(
                "timeline_release_ignored",
                mapOf("room" to roomId, "reason" to refusal),
            )
        }
        if (last == null) return
        // stop is suspending, so it runs outside the lock. park then takes the lock again and
        // re-checks state, because a retain may have happened meanwhile.
        last.stop()
        park(last)
    }

    private fun park(timeline: RoomTimeline) {
        synchronized(timelines) {
            val roomId = timeline.roomId
            // Removing the mark up front consumes it whether or not this timeline gets parked.
            val wiped = cleared.remove(timeline)
            // Park only the currently stopping generation, and never one that
            // was active during a clear.
            if (stopping.remove(roomId) !== timeline || wiped || timelines.containsKey(roomId)) {
                return
            }
            // Timelines are dropped instead of parked when the window is off or the timeline isn't
            // parkable.
            if (!dependencies.window.enabled || !timeline.parkable) return
            timeline.park()
            parked[roomId] = timeline
        }
    }

    /** Forgets the parked and stopping instances for [roomId]; returns the stopping one. */
    private fun evict(roomId: String): RoomTimeline? = synchronized(timelines) {
        parked.remove(roomId)
        stopping.remove(roomId)
    }

    /** Called when the shelf evicts a stored snapshot; forgets every instance whose safe name matches. */
    private fun evictStored(safeRoomId: String) {
        synchronized(timelines) {
            // Several room ids can share one safe name. Keys are copied into a new set first, so
            // removing during the loop is allowed.
            val roomIds = (parked.keys + stopping.keys)
                .filter { SnapshotCache.safeName(it) == safeRoomId }
            roomIds.forEach { roomId ->
                parked.remove(roomId)
                stopping.remove(roomId)
            }
        }
    }

    private fun detach(roomId: String, expected: RoomTimeline?): Pair<RoomTimeline?, String?> {
        val held = holders[roomId] ?: return null to "not_retained"
        // A stale owner leaves the count unchanged, so the current owner's holders are not
        // decremented.
        if (expected != null && timelines[roomId] !== expected) return null to "stale_owner"
        // With 2 holders the count drops to 1 and nothing stops. With 1 holder the entry is
        // removed and the timeline moves to stopping.
        if (held > 1) {
            holders[roomId] = held - 1
            return null to null
        }
        holders.remove(roomId)
        val timeline = timelines.remove(roomId)
        if (timeline != null) stopping[roomId] = timeline
        return timeline to null
    }

    /**
     * Access order is on, so reads such as parked[roomId] also refresh recency. The fifth put
     * evicts the least recently used entry.
     */
    private class ParkedTimelines : LinkedHashMap<String, RoomTimeline>(4, 0.75f, true) {
        override fun removeEldestEntry(eldest: Map.Entry<String, RoomTimeline>): Boolean =
            size > PARKED
    }

    companion object {
        /** How many detached timelines stay parked. */
        const val PARKED = 4
    }
}
