package life.lifeos.core.groupcalls

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomGroupCall
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.SyncTopic

/**
 * Watches a room's group call and exposes the latest answer as [state].
 *
 * Reads once on [start], then registers a sync task on the messenger topic and
 * keeps a timer that re-reads while the answer may still change. A room the
 * server reports as unknown is marked unavailable and no longer watched.
 */
class RoomGroupCallWatcher(
    private val roomId: String,
    private val sync: GroupCallSync,
    private val environment: GroupCallEnvironment,
) {
    private val answer = MutableStateFlow<RoomGroupCall?>(null)
    val state: StateFlow<RoomGroupCall?> = answer.asStateFlow()

    /**
     * Bumped by every stop(); work started under an older value drops its results.
     */
    private var generation = 0

    /** Covers the gap between the guard in [start] and registration. */
    private var starting = false

    private var registration: Registration? = null
    private var timer: Job? = null

    private class Registration(
        val id: UUID,
        val task: SyncTask,
    )

    val isReading: Boolean get() = registration != null || starting

    suspend fun start() {
        if (isReading) return
        starting = true
        val claim = generation
        try {
            register(claim)
        } finally {
            // Clear the flag only if no stop() ran meanwhile; after a stop, a newer start() may
            // own the flag, and clearing it would let a second start() slip past the guard.
            if (claim == generation) starting = false
        }
    }

    /**
     * Ends for the watched room only. The generation drops it, so an answer
     * still on the wire cannot land after the handle is gone.
     */
    suspend fun stop() {
        generation += 1
        starting = false
        timer?.cancel()
        timer = null
        val held = registration ?: return
        registration = null
        sync.hub.unregister(held.id)
    }

    /** Asks the registered task to re-read; does nothing when not registered. */
    suspend fun refresh() {
        registration?.task?.invalidate()
    }

    private suspend fun register(claim: Int) {
        read(claim)
        // stop() during the first read ends the start without registering.
        if (claim != generation) return
        // A refused room is not watched further.
        if (answer.value?.available == false) return

        val task = SyncTask("group-call:$roomId", sync.sleeper, environment.logger) {
            readSpaced(claim)
        }
        val hub = sync.hub
        val id = hub.register(task, setOf(SyncTopic.Messenger))
        // stop() ran while registering, so nothing will hold this id; unregister it here or the
        // task stays on the hub.
        if (claim != generation) {
            hub.unregister(id)
            return
        }
        registration = Registration(id, task)
        keepRefreshing(claim)
    }

    /**
     * Reads, then stops on a refused room or waits [hintGap] before the next
     * read.
     */
    private suspend fun readSpaced(claim: Int) {
        read(claim)
        if (claim != generation) return
        if (answer.value?.available == false) {
            // A refused room will not change: stop for the watched room only.
            stop()
            return
        }
        // Keeps at least one second between reads made by the task.
        sync.sleeper.sleep(hintGap)
    }

    private suspend fun read(claim: Int) {
        try {
            val read = sync.api.read(roomId)
            if (claim == generation) answer.value = read
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled read is not logged or taken as an answer.
            throw e
        } catch (e: Exception) {
            if (claim != generation) return
            failed(ApiError.wrap(e))
        }
    }

    private fun failed(failure: ApiError) {
        if (failure.isCancellation) return
        environment.logger.warning(
            "group_call_read_failed",
            mapOf("reason" to failure.logReason, "room" to roomId),
        )
        // Only an unknown room is taken as an answer; other failures leave the
        // last answer as it was.
        if (failure.code == UNKNOWN_ROOM) {
            answer.value = RoomGroupCall(available = false)
        }
    }

    /**
     * Re-reads every [refreshInterval] while this generation is current and
     * the answer may still change.
     */
    private fun keepRefreshing(claim: Int) {
        // A new start replaces the timer of any earlier generation.
        timer?.cancel()
        timer = environment.runtime.scope.launch {
            while (true) {
                sync.sleeper.sleep(refreshInterval)
                if (claim != generation) return@launch
                // Goes through the task instead of reading here, so timer reads and sync reads
                // share one path.
                if (needsRefresh) refresh()
            }
        }
    }

    /**
     * Re-read while nothing is known yet or while a call is up; a room known
     * to have no call is left to the sync task.
     */
    private val needsRefresh: Boolean
        get() = answer.value == null || answer.value?.call != null

    companion object {
        val refreshInterval = 30.seconds
        val hintGap = 1.seconds
        private const val UNKNOWN_ROOM = "unknown_room"
    }
}
