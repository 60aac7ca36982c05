/*
 * Keeps one group call center and a lobby watcher per room, counted by how many screens retain it.
 * room and retain both go through entry, which creates a watcher only when the room has none.
 * retain starts it on the count's first step, and release stops and removes it when the count
 * reaches zero. endSession leaves the center, settles its deliveries and dismisses it, in that
 * order, and then stops every watcher.
 */
package life.lifeos.core.featurekit.groupcalls

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.groupcalls.GroupCallCenter
import life.lifeos.core.groupcalls.GroupCallEnvironment
import life.lifeos.core.groupcalls.GroupCallSync
import life.lifeos.core.groupcalls.RoomGroupCallWatcher

/**
 * The assembled group-call surface: the one [GroupCallCenter], the sync feed,
 * the per-room lobby watchers, and the optional media rooms.
 */
class GroupCalls(
    val center: GroupCallCenter,
    private val sync: GroupCallSync,
    private val environment: GroupCallEnvironment,
    /** `null` when media-server rooms are disabled. */
    val media: GroupCallMedia?,
) {
    /** Whether media rooms are configured. */
    val enabled: Boolean get() = media != null

    /** The live call of the [center]. */
    val call: StateFlow<GroupCall?> get() = center.call

    /** Per-room lobby watcher, created on first access. */
    fun room(roomId: String): RoomGroupCallWatcher = entry(roomId).watcher

    /**
     * Retain [roomId]'s watcher for a room screen, starting it on the first
     * retain only. Pair every call with one [release].
     */
    suspend fun retain(roomId: String) {
        // getOrPut reuses an entry that room already created, so the watcher handed out earlier is
        // the one that gets started.
        val held = entry(roomId)
        held.screens += 1
        // Only the step from 0 to 1 starts the watcher. With two screens the count goes 1 then 2,
        // and start runs once.
        if (held.screens == 1) held.watcher.start()
    }

    /**
     * Drop one screen's [retain]; the last release removes the room's entry
     * and stops its watcher. An unknown room is ignored.
     */
    suspend fun release(roomId: String) {
        val held = watched[roomId] ?: return
        held.screens -= 1
        // With two retains, the first release leaves 1 and returns here. The second release brings
        // the count to 0 and falls through.
        if (held.screens > 0) return
        // Removing the entry before stopping means a later retain builds a new watcher instead of
        // reusing the stopped one.
        watched.remove(roomId)
        held.watcher.stop()
    }

    /**
     * The session ended: leave the call, settle pending deliveries, dismiss
     * the center, and stop every room watcher.
     */
    suspend fun endSession() {
        center.leave()
        center.settleDeliveries()
        center.dismiss()
        // Copying the values before clearing lets the loop stop each watcher after the map is
        // already empty.
        val open = watched.values.toList()
        watched.clear()
        for (held in open) held.watcher.stop()
    }

    /** Watched rooms by id; accessed without a lock. */
    private val watched = mutableMapOf<String, Watched>()

    private fun entry(roomId: String): Watched =
        watched.getOrPut(roomId) { Watched(RoomGroupCallWatcher(roomId, sync, environment)) }

    /** One room's watcher and how many screens currently retain it. */
    private class Watched(val watcher: RoomGroupCallWatcher) {
        var screens: Int = 0
    }
}
