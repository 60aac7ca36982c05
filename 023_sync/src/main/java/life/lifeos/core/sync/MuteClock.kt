package life.lifeos.core.sync

import java.time.Instant
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomEntry

/**
 * Drives "mute has expired, the room un-mutes itself now" without polling: it sleeps
 * until the next finite mute end in play, then wakes and re-exposes [now] — a fresh
 * `Instant`. An indefinite mute has no end, so it is never scheduled and no wake-up fires.
 */
class MuteClock private constructor(
    states: Flow<List<RoomViewerState>>,
    scope: CoroutineScope,
    private val time: MuteTimeSource,
) {

    /** Build from the roster flow, folding each room's mute through [viewerState]. */
    constructor(
        scope: CoroutineScope,
        rooms: Flow<List<RoomEntry>>,
        time: MuteTimeSource,
    ) : this(rooms.map { entries -> entries.map { it.viewerState } }, scope, time)

    private val mutableNow = MutableStateFlow(time.now())

    /** The clock's current instant, updated whenever the mute schedule is re-evaluated. */
    val now: StateFlow<Instant> = mutableNow.asStateFlow()

    // Bumped by [refresh] to re-schedule when a mute is authored between emissions.
    private val refreshes = MutableStateFlow(0)

    init {
        // collectLatest cancels the sleeping watch whenever states or refreshes emit, so a stale
        // wake-up never outlives a new schedule.
        scope.launch {
            states
                .combine(refreshes) { filtered, _ -> filtered }
                .collectLatest { watch(it) }
        }
    }

    /** Re-schedule against the current mute state. */
    fun refresh() {
        // Incrementing always yields a new value, so the StateFlow emits even with an unchanged
        // room list and combine re-runs watch.
        refreshes.update { it + 1 }
    }

    private suspend fun watch(states: List<RoomViewerState>) {
        // After each sleep the loop republishes now and schedules the following end.
        while (true) {
            val current = time.now()
            mutableNow.value = current
            // With no next end the loop stops, and now keeps this instant until the next emission.
            val next = MuteExpiry.nextEnd(states, current) ?: return
            time.sleeper.sleep(MuteExpiry.sleepMillis(next, current).toDuration(DurationUnit.MILLISECONDS))
        }
    }

    companion object {
        /** Drive the clock off an already-folded viewer-state stream. */
        fun ofStates(
            scope: CoroutineScope,
            states: Flow<List<RoomViewerState>>,
            time: MuteTimeSource,
        ): MuteClock = MuteClock(states, scope, time)
    }
}
