package life.lifeos.desktop.notify

import java.time.Instant

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.push.ForegroundPush

/** The toast notifier: turns room snapshots into desktop notices for new messages
 * whose room isn't the one on screen. */
class MessageNotices(
    private val since: Instant,
    private val wording: RoomWording = RoomWording(),
) {
    /**
     * Null until the first tick, which only sets the baseline.
     */
    private var known: Map<String, Seen>? = null

    /** What the last tick recorded for a room: its newest message id and its
     * mention count. */
    private class Seen(val messageId: String?, val mentions: Long)

    private companion object {
        /** At most this many notices per tick; the newest activity wins. */
        const val MAXIMUM_PER_SNAPSHOT = 3
    }

    /** The notices for the rooms that changed since the last tick. The first tick
     * only records the baseline and emits nothing. */
    fun next(
        rooms: List<RoomEntry>,
        focus: WindowFocus,
        now: Instant,
    ): List<DesktopNotice> = nextOf(RoomCandidates.of(rooms, now, wording), focus, now)

    /** The same rule over already-translated candidates. */
    fun nextOf(
        chats: List<NoticeCandidate>,
        focus: WindowFocus,
        now: Instant,
    ): List<DesktopNotice> {
        val previous = known
        // This is rebuilt every tick. A room missing from one tick and back in the next looks new
        // and alerts if it has a message id.
        known = chats.associate { it.key to Seen(it.messageId, it.mentions) }
        if (previous == null) return emptyList()

        // The open room counts as on screen only while the window has focus.
        val onScreen = if (focus.focused) focus.openRoomId else null

        // Newest activity first, capped per tick.
        return chats.mapNotNull { chat ->
            activity(chat, previous, onScreen)?.let { chat to it }
        }.sortedByDescending { (_, youngestQualifyingAt) -> youngestQualifyingAt }
            .take(MAXIMUM_PER_SNAPSHOT)
            .map { (chat, _) ->
                DesktopNotice(chat.id, chat.title, chat.preview(), chat.accountId, readable = chat.readable)
            }
    }

    /** The time of the room's new activity, or null when the room should not alert
     * this tick. */
    private fun activity(chat: NoticeCandidate, previous: Map<String, Seen>, onScreen: String?): Instant? {
        val newestId = chat.messageId ?: return null
        if (previous[chat.key]?.messageId == newestId) return null

        // Silenced rooms, mention-only rooms without a new mention, and rooms the
        // foreground rule hides stay quiet.
        if (chat.silent) return null
        // A mention count that was 2 and is still 2 stays quiet, and 3 alerts. A room with no
        // previous record compares against 0.
        if (chat.mentionsOnly && chat.mentions <= (previous[chat.key]?.mentions ?: 0L)) return null
        if (ForegroundPush.decide(chat.id, false, onScreen) == ForegroundPush.Hidden) return null

        // Only activity at or after [since] alerts.
        val at = chat.at ?: return null
        // Activity at exactly [since] still alerts.
        return at.takeUnless { it.isBefore(since) }
    }
}
