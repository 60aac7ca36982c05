/*
 * Brings an open room's loaded window up to date with the server in one pass. `catchUp` drains
 * change pages from the stored cursors through CursorDrain and applies them to the shared state
 * flow. When the drain cannot finish, it places the latest room snapshot through `placeLatest`
 * instead. The epoch counter shared with the owner guards every write: once it moves, the pass
 * returns null and leaves the state, phase and disk alone. A finished pass reports new arrivals,
 * sets the phase to Ready, persists the stored projection and returns the synced window.
 */
package life.lifeos.core.sync

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.updateAndGet
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.observability.DeliveryPath

/**
 * One catch-up of a room's loaded window against the server, run by [RoomTimeline] inside a
 * supervisor scope: pages that arrive after the window was replaced ([epoch] moved) are dropped.
 */
internal class RoomPaging(
    val roomId: String,
    private val dependencies: SyncDependencies,
    private val epoch: AtomicInteger,
    private val mutableState: MutableStateFlow<TimelineState?>,
    private val mutablePhase: MutableStateFlow<RoomTimeline.Phase>,
    private val stored: CachedProjection<TimelineState>,
    private val path: DeliveryPath,
    private val placeLatest: (MainRoomSnapshot) -> TimelineState?,
) {
    /**
     * This read-only view is used only to collect the message ids present before the pass.
     */
    private val state: StateFlow<TimelineState?> = mutableState

    // Drains the change pages since the stored cursors. When the hint expects a
    // long gap, the latest snapshot is fetched alongside and the drain stops
    // after a single page; an incomplete drain is resolved by placing that
    // snapshot.
    // Returns the synced window, or null when the pass ended early.
    internal suspend fun CoroutineScope.catchUp(hint: OpeningHint?, start: TimelineState): TimelineState? {
        // This is the epoch when the pass starts; any later mismatch means the window was replaced
        // and this pass's pages are stale.
        val seen = epoch.get()
        val ahead: Deferred<MainRoomSnapshot>? = hint
            ?.takeIf { it.expectsLongGap(start, dependencies.window.pageCap) }
            ?.let { async { dependencies.api.room(roomId) } }
        // A pending snapshot caps the drain at one page, because an incomplete drain is settled by
        // placing that snapshot.
        val drained = CursorDrain.drain(start.cursors, if (ahead != null) 1 else dependencies.window.pageCap) {
            dependencies.api.changes(roomId, it)
        }
        if (drained.complete) {
            // A full drain makes the snapshot unneeded. Under supervisorScope a failed prefetch
            // does not cancel the drain, and its error surfaces only when awaited.
            ahead?.cancel()
        }
        // Ids present before this pass, so only newly arrived messages are reported.
        val known: Set<String> = state.value?.messages?.mapTo(HashSet()) { it.id } ?: emptySet()
        // With no state yet, the pass ends here without clearing the error, persisting or
        // settling.
        var synced = mutableState.updateAndGet { if (epoch.get() == seen) it?.applyChanges(drained.pages) else it } ?: return null
        if (epoch.get() != seen) return null
        if (!drained.complete) {
            // Fetched here only when no prefetch was started.
            val snapshot = ahead?.await() ?: dependencies.api.room(roomId)
            // A null from `placeLatest` ends the pass before the phase is set or anything is
            // persisted.
            synced = placeLatest(snapshot) ?: return null
        }
        // Arrivals are reported only for plain full drains, never for hinted or snapshot-placed
        // passes.
        if (hint == null && drained.complete) {
            TimelineArrivals.of(known, synced, path).forEach(dependencies.metrics::messageArrived)
        }
        mutablePhase.value = RoomTimeline.Phase.Ready
        stored.persist()
        return synced
    }
}
