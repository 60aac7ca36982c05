package life.lifeos.core.sync

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import life.lifeos.core.contracts.AcceptedRoomMessage
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.DeliveryPath

/**
 * One conversation's timeline, its repair and its outgoing messages.
 *
 * Opening a room restores its cached history first and asks the server second.
 */
public class RoomTimeline internal constructor(
    public val roomId: String,
    private val dependencies: SyncDependencies,
) {
    /**
     * Failed is used only when no window is loaded; Lost follows when the server no longer knows
     * the room or the user left it.
     */
    public sealed interface Phase {
        public data object Loading : Phase

        public data object Ready : Phase

        public data class Failed(val error: ApiError) : Phase

        public data object Lost : Phase
    }

    /**
     * Null until the room opens and again after it is lost.
     */
    private val mutableState = MutableStateFlow<TimelineState?>(null)
    private val mutablePhase = MutableStateFlow<Phase>(Phase.Loading)
    private val mutableLastSyncError = MutableStateFlow<ApiError?>(null)
    private val mutableIsLoadingOlder = MutableStateFlow(false)
    private val mutableOlderFailure = MutableStateFlow<ApiError?>(null)

    /**
     * The purpose is read at call time, so it follows the current state.
     */
    private val outgoing =
        TimelineOutgoing(roomId, dependencies, ::applyAccepted, { state.value?.room?.purpose?.raw.orEmpty() })

    /** Persisted copy of the projection. */
    private val stored = CachedProjection(dependencies, dependencies.timelineShelf.store(roomId), mutableState) { it.cacheProjection() }

    /** Current timeline, or null while it opens. */
    public val state: StateFlow<TimelineState?> = mutableState.asStateFlow()
    public val phase: StateFlow<Phase> = mutablePhase.asStateFlow()
    public val lastSyncError: StateFlow<ApiError?> = mutableLastSyncError.asStateFlow()
    public val isLoadingOlder: StateFlow<Boolean> = mutableIsLoadingOlder.asStateFlow()
    public val olderFailure: StateFlow<ApiError?> = mutableOlderFailure.asStateFlow()

    /** Outgoing messages of this room. */
    public val pending: StateFlow<List<OutgoingMessage>> = outgoing.pending
    private val mutableReactions = MutableStateFlow<List<PendingReaction>>(emptyList())

    /** Reactions still pending in this room. */
    public val reactions: StateFlow<List<PendingReaction>> = mutableReactions.asStateFlow()

    /** How many deliveries could not be recovered and wait for dismissal. */
    public val unrecovered: StateFlow<Int> = outgoing.unrecovered

    private val sync = TimelineRegistration("room:$roomId", dependencies)
    internal val snapshotEpoch = AtomicInteger(0) // Bumped whenever the window is replaced, so pages fetched before that are discarded.

    /** Set when this room's registration is replaced; the next catch-up reloads the snapshot instead of repairing. */
    private val replaced = AtomicBoolean(false)

    /** Hint of an open served from cache, handed to the next catch-up. */
    private val opening = AtomicReference<OpeningHint?>(null)

    private val gaps = TimelineGapLoader(roomId, dependencies, GapWindow(mutableState, snapshotEpoch, stored::persist))
    public val isLoadingGap: StateFlow<Boolean> = gaps.loading
    public val gapFailure: StateFlow<ApiError?> = gaps.failure

    /** The state `trimWindow` last measured, so a still shape skips the copy that would confirm it. */
    @Volatile
    private var fitting: TimelineState? = null

    /** Counts the checks `trimWindow` performs past the fitting shortcut. */
    @Volatile
    internal var windowChecks: Int = 0

    private var observation: Job? = null

    /** Opens the room: restores the cached window, then registers it for sync. */
    public suspend fun start(hint: OpeningHint = OpeningHint.None) {
        // When begin yields no token, this open does not restore or register; it only reloads the
        // outbox and refreshes.
        val begun = sync.begin() ?: return resume()
        stored.open()
        observeOutbox()
        // Once begun, any failure before registration completes undoes the begin before
        // rethrowing.
        try {
            val snapshot = warmUp(hint)
            val task = register(begun) ?: return
            // A window served from memory or cache is repaired right away; after a fresh snapshot
            // the task is only invalidated, and not at all when that snapshot failed.
            if (snapshot) task.runNow() else if (lastSyncError.value == null) task.invalidate()
        } catch (error: Throwable) {
            sync.abandon(begun)
            throw error
        }
    }

    /** Releases this room's reconnect registration and outbox observer. */
    public suspend fun stop() {
        // The outbox observer stops before the cache closes and the registration ends.
        observation?.cancel()
        observation = null
        stored.close()
        sync.end()
    }

    /** Recovers after a loading error. */
    public suspend fun refresh() {
        // With a live sync task the repair goes through it and waits until it settles; without one
        // the snapshot is loaded directly.
        sync.current()?.apply { invalidate(); settled() } ?: loadSnapshot()
    }

    /** Reloads the room snapshot. */
    public suspend fun reloadSnapshot() {
        loadSnapshot()
    }

    /** Loads the gap of the current window. */
    public suspend fun loadGap() {
        gaps.load()
    }

    /** Keeps only the newest 500 rows of the loaded window. */
    public fun trimWindow() {
        val current = state.value ?: return
        // Identity, not equality: a state already measured and unchanged since skips the
        // keepingNewest copy entirely.
        if (current === fitting) return
        windowChecks++
        if (current.keepingNewest(500) === current) {
            fitting = current
            return
        }
        // The epoch moves before the window shrinks, so an older page fetched against the longer
        // window is dropped instead of applied.
        snapshotEpoch.incrementAndGet()
        mutableState.update { it?.keepingNewest(500) }
    }

    /** Shrinks the window to its cached projection. */
    internal fun park() {
        // Pages fetched against the full window must not land on the shrunk one.
        snapshotEpoch.incrementAndGet()
        mutableState.update { it?.cacheProjection() }
    }

    /**
     * A lost or unopened room has no window to shrink.
     */
    internal val parkable: Boolean
        get() = state.value != null && phase.value != Phase.Lost

    /** Loads the older side of the current window once. */
    public suspend fun loadOlder() {
        val current = state.value ?: return
        val anchor = current.olderThan ?: return
        // Only one older load runs at a time; a concurrent call returns at once without touching
        // the failure.
        if (!mutableIsLoadingOlder.compareAndSet(false, true)) return
        mutableOlderFailure.value = null
        // The page is applied only if no snapshot, trim, park or placement replaced the window
        // while it was fetched.
        val seen = snapshotEpoch.get()
        try {
            withContext(dependencies.io) {
                val page = dependencies.api.room(roomId, anchor)
                mutableState.update { if (snapshotEpoch.get() == seen) it?.applyOlder(page) else it }
                if (snapshotEpoch.get() == seen) stored.persist()
                else dependencies.logger.info("room_older_discarded", mapOf("room" to roomId))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A wrapped error that counts as cancellation is neither shown nor logged.
            val failure = ApiError.wrap(error)
            if (!failure.isCancellation) {
                mutableOlderFailure.value = failure
                dependencies.logger.warning("room_older_failed", mapOf("room" to roomId, "reason" to failure.logReason))
            }
        } finally {
            // Cleared on every exit, cancellation included, so a later call can start.
            mutableIsLoadingOlder.value = false
        }
    }

    /** Sends one chat message and asks the sync task to repair afterwards. */
    public suspend fun send(
        request: SendRoomMessage,
        voice: Boolean = false,
        onQueued: () -> Unit = {},
    ): SendOutcome = delivered { outgoing.send(request, voice, onQueued) }

    /** Tries one pending delivery again. */
    public suspend fun retry(pendingId: String): SendOutcome = delivered { outgoing.deliver(pendingId) }

    /** Forgets one local delivery. */
    public suspend fun discard(pendingId: String) {
        outgoing.discard(pendingId)
    }

    /** Forgets the deliveries that could not be recovered. */
    public suspend fun dismissUnrecovered() {
        outgoing.dismissUnrecovered()
    }

    /** Replaces a message in the projection. */
    public fun apply(message: RoomMessage) {
        project { it.replace(message) }
    }

    /** Applies an execution to the projection. */
    public fun apply(execution: RoomExecution) {
        project { it.applyExecution(execution) }
    }

    /** Dismisses one execution from the projection. */
    public fun dismissExecution(executionId: String) {
        project { it.dismissExecution(executionId) }
    }

    /** Applies room preferences to the projection. */
    public fun applyPreferences(preferences: RoomPreferences) {
        project { it.withPreferences(preferences) }
    }

    /** Removes one message from the projection. */
    public fun forget(messageId: String) {
        project { it.forget(messageId) }
    }

    /** Undoes a failed reaction in this room's projection. */
    internal fun rollBackReaction(pending: PendingReaction) {
        project { it.rollingBack(pending) }
    }

    /** Clears the projection through the given sequence. */
    public fun clearedThrough(sequence: String) {
        project { it.clearedThrough(sequence) }
    }

    /** Applies a change to the loaded projection and persists it. */
    private fun project(change: (TimelineState) -> TimelineState) {
        // While nothing is loaded the change is skipped; persist still runs.
        mutableState.update { current -> current?.let(change) }
        stored.persist()
    }

    private suspend fun resume() {
        outgoing.reload()
        refresh()
    }

    /**
     * Restores the window from memory or cache and reloads the outbox. Returns
     * true when the windowed open leaves the repair to the catch-up; otherwise
     * loads the snapshot first and returns false.
     */
    private suspend fun warmUp(hint: OpeningHint): Boolean {
        if (state.value != null) {
            withContext(dependencies.io) { dependencies.timelineShelf.opened(roomId) }
        } else {
            // compareAndSet keeps a state set meanwhile from being overwritten by the cache; Ready
            // is set only when the cached copy was placed.
            stored.read()?.let { cached -> if (mutableState.compareAndSet(null, cached)) mutablePhase.value = Phase.Ready }
        }
        outgoing.reload()
        if (dependencies.window.enabled && state.value != null) {
            mutablePhase.value = Phase.Ready
            opening.set(hint)
            return true
        }
        loadSnapshot()
        return false
    }

    private suspend fun register(begun: Int): SyncTask? {
        // The registration holds the timeline weakly, so it does not keep the room alive; once
        // collected, replacement and catch-up do nothing.
        val owner = WeakReference(this)
        return sync.register(
            begun,
            phase.value == Phase.Lost,
            RoomReplacement(roomId) { owner.get()?.replaced?.set(true) },
        ) { withContext(dependencies.io) { owner.get()?.catchUp() } }
    }

    /** Runs one delivery attempt, then asks the sync task to repair, even when cancelled. */
    private suspend fun delivered(attempt: suspend () -> SendOutcome): SendOutcome {
        val outcome = try {
            attempt()
        } catch (error: Throwable) {
            // NonCancellable lets the repair request go out even when the caller was cancelled or
            // the attempt threw.
            withContext(NonCancellable) { sync.current()?.invalidate() }
            throw error
        }
        withContext(NonCancellable) { sync.current()?.invalidate() }
        return outcome
    }

    /** Follows outbox changes while the room is open. */
    private fun observeOutbox() {
        // A second start keeps the existing observer instead of adding another.
        if (observation != null) return
        observation = dependencies.scope.launch {
            // Reactions reload once in a child, so collecting outbox changes starts without
            // waiting for it.
            launch { mutableReactions.value = outgoing.reloadReactions(mutableReactions.value) }
            dependencies.outbox.changes.collect {
                outgoing.reload()
            }
        }
    }

    /** Applies an accepted message to the projection and persists it. */
    internal fun applyAccepted(accepted: AcceptedRoomMessage) {
        mutableState.update { it?.applyLocal(accepted.message, accepted.execution) }
        stored.persist()
    }

    private suspend fun loadSnapshot() {
        // The API call runs on the io context.
        withContext(dependencies.io) {
            try {
                val snapshot = dependencies.api.room(roomId)
                snapshotEpoch.incrementAndGet() // Any older page now in flight predates this replacement.
                mutableState.value = TimelineState(snapshot)
                mutablePhase.value = Phase.Ready
                mutableLastSyncError.value = null
                stored.persist()
                outgoing.settle(snapshot.messages)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                handle(ApiError.wrap(error), event = "room_snapshot_failed")
            }
        }
    }

    /** Repairs the loaded window against the server. */
    internal suspend fun catchUp() {
        // The hint and the opening hint are consumed by this catch-up; the next one starts without
        // them.
        val realtime = sync.current()?.takeHint() == true
        val path = if (realtime) DeliveryPath.Realtime else DeliveryPath.Fetch
        val hint = opening.getAndSet(null)
        // A replaced registration reloads the snapshot; the flag stays set while that fails.
        if (replaced.getAndSet(false)) {
            loadSnapshot()
            if (lastSyncError.value != null) replaced.set(true)
            return
        }
        val previous = state.value ?: return loadSnapshot() // Cold start waits for the first snapshot.
        try {
            // Exceptions from the paging reach the handlers below; children it launches fail
            // without cancelling each other.
            val synced = supervisorScope {
                with(RoomPaging(roomId, dependencies, snapshotEpoch, mutableState, mutablePhase, stored, path) { placeLatest(it) }) {
                    catchUp(hint, previous)
                }
            }
            // Cleared only after a pass that reached its end; messages that came back leave the outbox.
            if (synced != null) {
                mutableLastSyncError.value = null
                outgoing.settle(synced.messages)
            }
        } catch (error: SyncFailure) {
            // The page does not follow what is loaded: rebuild the window from the snapshot.
            dependencies.logger.error("room_sync_inconsistent", error, mapOf("room" to roomId))
            loadSnapshot()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            handle(ApiError.wrap(error), event = "room_sync_failed")
        }
    }

    /** Places the newest page into the window and invalidates older pages in flight. */
    private fun placeLatest(snapshot: MainRoomSnapshot): TimelineState? {
        dependencies.logger.info("room_gap_placed", mapOf("room" to roomId))
        // Older pages in flight were fetched against the window being replaced, so they must be
        // discarded.
        snapshotEpoch.incrementAndGet()
        return mutableState.updateAndGet { current -> current?.let { it.placing(snapshot) } }
    }

    private suspend fun handle(error: ApiError, event: String) {
        // Cancellation leaves state, phase and error untouched.
        if (error.isCancellation) return
        if (error.code == LOST_ROOM_CODE) {
            // The server does not know this room for the user: nothing of it may survive.
            lose()
            return
        }
        dependencies.logger.warning(event, mapOf("room" to roomId, "reason" to error.logReason))
        mutableLastSyncError.value = error
        // A loaded window stays Ready with the error recorded; Failed is used only while nothing
        // is shown.
        if (state.value == null) mutablePhase.value = Phase.Failed(error)
    }

    /** Drops the room after the user left it. */
    internal suspend fun departed() = lose(event = "room_departed")

    /** Drops everything this room holds: cached projection, state and queued outgoing messages. */
    private suspend fun lose(event: String = "room_access_lost") {
        // The cache is dropped before the state, so no later persist or reopen brings the room
        // back.
        stored.forget()
        mutableState.value = null
        mutablePhase.value = Phase.Lost
        try {
            val purged = outgoing.purge()
            dependencies.logger.warning(event, mapOf("room" to roomId, "purged" to purged.toString()))
        } catch (error: ApiError) {
            mutableLastSyncError.value = error
            dependencies.logger.warning("room_outbox_purge_failed", mapOf("room" to roomId, "reason" to error.logReason))
        } finally {
            // Runs whether or not the purge succeeded; errors other than ApiError still propagate
            // afterwards.
            sync.lost()
        }
    }

    private companion object {
        const val LOST_ROOM_CODE = "unknown_room"
    }
}
