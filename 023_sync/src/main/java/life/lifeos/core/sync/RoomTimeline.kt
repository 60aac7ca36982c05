package life.lifeos.core.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import life.lifeos.core.contracts.AcceptedRoomMessage
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.observability.DeliveryPath

class RoomTimeline(
    val roomId: String,
    private val dependencies: RoomTimelineDependencies,
    private val stored: CachedProjection,
    private val scope: CoroutineScope,
) {
    private val mutableState = MutableStateFlow<TimelineState?>(null)
    val state: StateFlow<TimelineState?> = mutableState.asStateFlow()

    private val mutableLastSyncError = MutableStateFlow<Throwable?>(null)
    val lastSyncError: StateFlow<Throwable?> = mutableLastSyncError.asStateFlow()

    private val mutableReactions = MutableStateFlow<List<PendingReaction>>(emptyList())
    val reactions: StateFlow<List<PendingReaction>> = mutableReactions.asStateFlow()

    // Results accepted by the server fold straight into the timeline.
    private val outgoing = TimelineOutgoing(roomId, dependencies, ::applyAccepted)

    // Filled gaps are written back to the cached projection.
    private val gaps = TimelineGaps(roomId, mutableState, dependencies, stored::persist)

    // Drains the change pages since the stored cursors. When the hint expects a
    // long gap, the latest snapshot is fetched alongside and the drain stops
    // after a single page; an incomplete drain is resolved by placing that
    // snapshot.
    internal suspend fun catchUp(start: TimelineState, hint: OpeningHint?, path: DeliveryPath) = supervisorScope {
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
        var synced = mutableState.updateAndGet { it?.applyChanges(drained.pages) } ?: return@supervisorScope
        if (!drained.complete) {
            // Fetched here only when no prefetch was started.
            val snapshot = ahead?.await() ?: dependencies.api.room(roomId)
            synced = placeLatest(snapshot) ?: return@supervisorScope
        }
        // Arrivals are reported only for plain full drains, never for hinted or snapshot-placed
        // passes.
        if (hint == null && drained.complete) {
            TimelineArrivals.of(known, synced, path).forEach(dependencies.metrics::messageArrived)
        }
        // Cleared only after a pass that reached this point.
        mutableLastSyncError.value = null
        stored.persist()
        outgoing.settle(synced.messages)
    }

    // Keeps pending reactions and outgoing messages in step with the outbox.
    internal fun observeOutbox() {
        scope.launch {
            // Reactions collect in a child so the messages collector below does not block them.
            launch {
                dependencies.outbox.reactions.changes.collect {
                    // Re-reads the pending list on each change instead of using the emitted value.
                    mutableReactions.value = dependencies.outbox.reactions.pending(roomId)
                }
            }
            dependencies.outbox.messages.changes.collect {
                outgoing.reload()
            }
        }
    }

    private fun placeLatest(snapshot: MainRoomSnapshot): TimelineState? =
        mutableState.updateAndGet { it?.placeLatest(snapshot) }

    private fun applyAccepted(message: AcceptedRoomMessage) {
        mutableState.update { it?.applyAccepted(message) }
    }
}
