package life.lifeos.core.sync

import java.time.Instant
import life.lifeos.core.contracts.RoomEntry

/** When the muted rooms next stop being muted, whatever carries that moment. */
internal object MuteExpiry {
    /** Upper bound for a single sleep, in milliseconds. */
    const val LONGEST_SLEEP_MILLIS = Int.MAX_VALUE.toLong()

    /** Next unmute moment, null when no mute ends. */
    fun next(rooms: List<RoomEntry>, now: Instant): Instant? =
        nextEnd(rooms.map { it.viewerState }, now)

    /** The earliest future end of the given states' mutes, null when nothing ends. */
    fun nextEnd(states: List<RoomViewerState>, now: Instant): Instant? =
        states
            .filter { it.muted }
            .mapNotNull { it.mutedUntil }
            .filter { it.isAfter(now) }
            .minOrNull()

    /** Milliseconds from [now] until [next], at least 1 and at most [LONGEST_SLEEP_MILLIS]. */
    fun sleepMillis(next: Instant, now: Instant): Long =
        (next.toEpochMilli() - now.toEpochMilli()).coerceIn(1, LONGEST_SLEEP_MILLIS)
}
