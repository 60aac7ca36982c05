/*
 * Keeps a live view of one message thread: it loads a snapshot into a ThreadState, then registers
 * a SyncTask with the sync hub whose work is catchUp, which applies server change pages to that
 * state. The state, phase, last sync error and older-page flag are published as StateFlows. Server
 * pages, older pages, local messages, removals and reaction rollbacks all change the state through
 * update on the same flow, and every change is a no-op while no snapshot exists. Call start first;
 * close unregisters the task.
 */
package life.lifeos.feature.conversation.thread

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.PendingReaction
import life.lifeos.core.sync.SyncFailure
import life.lifeos.core.sync.SyncTask
import life.lifeos.feature.conversation.logic.ThreadState

class ThreadFeed(
    private val roomId: String,
    private val rootId: String,
    private val services: ThreadServices,
) {

    sealed interface Phase {
        data object Loading : Phase
        data object Ready : Phase
        data class Failed(val error: ApiError) : Phase
    }

    private val mutableState = MutableStateFlow<ThreadState?>(null)
    val state: StateFlow<ThreadState?> = mutableState.asStateFlow()

    private val mutablePhase = MutableStateFlow<Phase>(Phase.Loading)
    val phase: StateFlow<Phase> = mutablePhase.asStateFlow()
    private val mutableSyncError = MutableStateFlow<ApiError?>(null)
    val syncError: StateFlow<ApiError?> = mutableSyncError.asStateFlow()
    private val mutableLoadingOlder = MutableStateFlow(false)
    val isLoadingOlder: StateFlow<Boolean> = mutableLoadingOlder.asStateFlow()

    /**
     * Both are set together by connect; registration being non-null means the task is registered
     * with the hub.
     */
    private var syncTask: SyncTask? = null
    private var registration: UUID? = null
    private var started = false

    /**
     * The first call loads and connects; later calls turn into refresh.
     */
    suspend fun start() {
        if (started) {
            refresh()
            return
        }
        started = true
        loadSnapshot()
        connect()
    }

    /**
     * With no sync task yet, for example because the first snapshot failed and connect returned
     * early, this retries the load and the connect; otherwise it invalidates the task and suspends
     * until it settles.
     */
    suspend fun refresh() {
        val task = syncTask
        if (task == null) {
            loadSnapshot()
            connect()
            return
        }
        task.invalidate()
        task.settled()
    }

    suspend fun invalidate() {
        syncTask?.invalidate()
    }

    suspend fun loadOlder() {
        val cursor = mutableState.value?.olderThan ?: return
        // Only one older page is fetched at a time; a concurrent caller returns at once without
        // waiting.
        if (!mutableLoadingOlder.compareAndSet(expect = false, update = true)) return
        try {
            val page = services.messenger.thread(roomId, rootId, cursor)
            mutableState.update { it?.applyOlder(page) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail(ApiError.wrap(error), "thread_older_failed")
        } finally {
            // Cleared in finally so that cancellation or failure never leaves the flag stuck,
            // which would stall reveal.
            mutableLoadingOlder.value = false
        }
    }

    /**
     * Returns false once no older cursor remains or when a load leaves the cursor unchanged, as
     * happens after a failed fetch. With limit 3 and the message on the third older page, the
     * third loadOlder brings it in and the final holds check returns true.
     */
    suspend fun reveal(messageId: String, limit: Int = REVEAL_PAGES): Boolean {
        repeat(limit) {
            if (holds(messageId)) return true
            // Waits for any older-page fetch already in flight, because loadOlder would otherwise
            // return without fetching and the cursor check below would wrongly stop.
            mutableLoadingOlder.first { loading -> !loading }
            if (holds(messageId)) return true
            val before = mutableState.value?.olderThan ?: return false
            loadOlder()
            if (mutableState.value?.olderThan == before) return false
        }
        return holds(messageId)
    }

    fun holds(messageId: String): Boolean {
        val state = mutableState.value ?: return false
        return state.root.id == messageId || state.messages.any { it.id == messageId }
    }

    fun apply(message: RoomMessage) {
        mutableState.update { it?.apply(message) }
    }

    fun forget(messageId: String) {
        mutableState.update { it?.forget(messageId) }
    }

    suspend fun followRollbacks() {
        services.sync.outbox.reactions.rollbacks.collect { rollBack(it.pending) }
    }

    /**
     * Reverts one optimistic reaction on the root or on a loaded reply; reactions for other rooms,
     * or for messages not loaded, leave the state unchanged.
     */
    private fun rollBack(pending: PendingReaction) {
        if (pending.roomId != roomId) return
        mutableState.update { current ->
            current ?: return@update null
            val message = if (current.root.id == pending.messageId) {
                current.root
            } else {
                current.messages.firstOrNull { it.id == pending.messageId }
            } ?: return@update current
            current.apply(pending.revert(message))
        }
    }

    fun close() {
        val id = registration ?: return
        // Cleared before the launch so that a second close does nothing; the unregister runs on
        // the main scope because close does not suspend.
        registration = null
        val hub = services.sync.hub
        services.mainScope.launch { hub.unregister(id) }
    }

    private suspend fun connect() {
        // Skipped when already registered, or when no snapshot has loaded yet.
        if (registration != null || mutableState.value == null) return
        val task = SyncTask("thread:$rootId", services.sync.sleeper, services.logger) { catchUp() }
        syncTask = task
        registration = services.sync.hub.register(task)
        // Invalidating right away makes the task run its first catch-up.
        task.invalidate()
    }

    private suspend fun loadSnapshot() {
        try {
            val snapshot = services.messenger.thread(roomId, rootId)
            mutableState.value = ThreadState(snapshot)
            mutablePhase.value = Phase.Ready
            mutableSyncError.value = null
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val wrapped = ApiError.wrap(error)
            // The failed phase is shown only when there is nothing to display; a failed reload
            // keeps the earlier view.
            if (mutableState.value == null) mutablePhase.value = Phase.Failed(wrapped)
            fail(wrapped, "thread_open_failed")
        }
    }

    /**
     * Pages through the thread's changes until the server reports no more.
     *
     * Without cursors, or when a page turns out inconsistent, the view is
     * reloaded from a fresh snapshot instead.
     */
    internal suspend fun catchUp() {
        if (mutableState.value == null) {
            loadSnapshot()
            return
        }
        try {
            while (true) {
                val cursors = mutableState.value?.cursors ?: run {
                    loadSnapshot()
                    return
                }
                val page = services.messenger.threadChanges(roomId, rootId, cursors)
                mutableState.update { it?.apply(page) }
                if (!page.hasMore) break
            }
            mutableSyncError.value = null
        } catch (inconsistent: SyncFailure) {
            services.logger.error("thread_sync_inconsistent", inconsistent, fields())
            loadSnapshot()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail(ApiError.wrap(error), "thread_sync_failed")
            // Rethrown after the error is recorded, so that the caller also sees the failure.
            throw error
        }
    }

    private fun fail(error: ApiError, event: String) {
        mutableSyncError.value = error
        services.logger.warning(event, fields() + ("reason" to error.logReason))
    }

    private fun fields(): Map<String, String> = mapOf("room" to roomId, "thread" to rootId)

    companion object {

        /** How many older pages reveal fetches at most before giving up. */
        const val REVEAL_PAGES = 10
    }
}
