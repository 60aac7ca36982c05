/*
 * Reads the viewer's own mute, pin and unread mark into one RoomViewerState with parsed times, and
 * writes saved preferences back onto rows and room facts. Room rows, preference answers and room
 * facts are each repacked into RoomViewerPreferences and read through `of`, so null flags become
 * false in one place. `callsForAttention` combines the mute with the unread state of a row. The
 * `withPreferences` functions copy the saved fields only onto the room whose id matches.
 */
package life.lifeos.core.sync

import java.time.Instant
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.contracts.RoomViewerPreferences
import life.lifeos.core.format.ServerDate

/**
 * The viewer's own mute, pin and unread mark of one room, with the server's times read. A mute
 * whose end does not parse counts as a mute with no end.
 */
data class RoomViewerState(
    val muted: Boolean = false,
    val mutedUntil: Instant? = null,
    val pinned: Boolean = false,
    val pinnedAt: Instant? = null,
    val markedUnread: Boolean = false,
) {
    /** Muted at [now]: a timed mute stops at its end. */
    fun isMuted(now: Instant): Boolean = muted && (mutedUntil == null || mutedUntil.isAfter(now))

    /** When the mute in force at [now] ends, or null when the room is not muted then. */
    fun muteEnd(now: Instant): MuteEnd? = when {
        // A timed mute whose end has passed returns null here, so it reads as no mute rather than
        // as an end in the past.
        !isMuted(now) -> null
        // A muted flag with no end time, including an end that failed to parse, is reported as
        // Forever.
        mutedUntil == null -> MuteEnd.Forever
        else -> MuteEnd.At(mutedUntil)
    }

    companion object {
        /** Absent flags count as false. */
        fun of(preferences: RoomViewerPreferences): RoomViewerState = RoomViewerState(
            muted = preferences.muted == true,
            mutedUntil = preferences.mutedUntil?.let(ServerDate::parse),
            pinned = preferences.pinned == true,
            pinnedAt = preferences.pinnedAt?.let(ServerDate::parse),
            markedUnread = preferences.markedUnread == true,
        )
    }
}

/**
 * Each access builds a new state and parses the date strings again.
 */
val RoomEntry.viewerState: RoomViewerState
    get() = RoomViewerState.of(RoomViewerPreferences(markedUnread, muted, mutedUntil, pinned, pinnedAt))

val RoomPreferences.viewerState: RoomViewerState
    get() = RoomViewerState.of(RoomViewerPreferences(markedUnread, muted, mutedUntil, pinned, pinnedAt))

/** A room read on its own carries no unread mark. */
val RoomInfo.viewerState: RoomViewerState
    get() = RoomViewerState.of(RoomViewerPreferences(muted = muted, mutedUntil = mutedUntil, pinned = pinned, pinnedAt = pinnedAt))

/** Whether the row asks to be read at [now]: something unread or marked unread, in a room not muted. */
fun RoomEntry.callsForAttention(now: Instant): Boolean =
    !viewerState.isMuted(now) && (unreadCount > 0 || markedUnread == true)

/** This row with the viewer's saved [preferences]; the row of another room is returned as it is. */
fun RoomEntry.withPreferences(preferences: RoomPreferences): RoomEntry =
    if (id != preferences.roomId) this else copy(
        markedUnread = preferences.markedUnread,
        muted = preferences.muted,
        mutedUntil = preferences.mutedUntil,
        pinned = preferences.pinned,
        pinnedAt = preferences.pinnedAt,
    )

/** These facts with the viewer's saved [preferences]; another room's facts are returned as they are. */
fun RoomInfo.withPreferences(preferences: RoomPreferences): RoomInfo =
    if (id != preferences.roomId) this else copy(
        muted = preferences.muted,
        mutedUntil = preferences.mutedUntil,
        pinned = preferences.pinned,
        pinnedAt = preferences.pinnedAt,
    )
