/*
 * Tracks where the reader stands against the newest messages and the sequence up to which messages
 * count as seen. opened sets that position once. scrolled and arrived move it forward through
 * markSeen, but only while the reader is following and after a position exists, so opened has to
 * run first. unseen counts other people's visible messages past that position, and showsJump
 * combines that count with the FeedEnd state. Every change returns a new copy.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.FeedEnd
import life.lifeos.core.designsystem.FeedEndLimits
import life.lifeos.core.sync.SequenceOrder

/**
 * Where the reader stands against the newest end of the history, and how far it has been seen.
 */
public data class HistoryEdge(
    public val followDistance: Double,
    public val revealDistance: Double,
    public val end: FeedEnd = FeedEnd(),
    public val seenThrough: String? = null,
) {
    public val isFollowing: Boolean
        get() = end.following

    private val limits: FeedEndLimits
        get() = FeedEndLimits(followDistance, revealDistance)

    public fun scrolled(distance: Double, messages: List<RoomMessage>): HistoryEdge {
        // Negative distances are clamped to zero before the end moves against the current limits.
        val moved = end.moved(maxOf(distance, 0.0), limits)
        // Reuses this instance instead of copying when the end did not change.
        val next = if (moved == end) this else copy(end = moved)
        // Until opened has set a position, scrolling never marks anything seen.
        return if (next.isFollowing && next.seenThrough != null) next.markSeen(messages) else next
    }

    /**
     * Sets the first seen position when the room opens: everything before the first unread
     * message is seen; without a known unread message, everything is.
     */
    public fun opened(
        messages: List<RoomMessage>,
        firstUnreadId: String?,
        reach: UnreadReach = UnreadReach.Gone,
    ): HistoryEdge {
        // Runs only once. A position that is already set, or an empty list, leaves the state
        // unchanged.
        if (seenThrough != null || messages.isEmpty()) return this
        val unread = firstUnreadId?.let { id -> messages.indexOfFirst { it.id == id } } ?: -1
        // For sequences 5, 6 and 7 with the unread id on 7, the position becomes 6. An unread id
        // on the first loaded message gives NOTHING_SEEN.
        val through = when {
            unread > 0 -> messages[unread - 1].sequence
            unread == 0 -> NOTHING_SEEN
            // The unread id is not loaded. Older or Gap marks nothing seen, while any other reach
            // besides Gone leaves the position null so a later call can retry.
            firstUnreadId != null && reach != UnreadReach.Gone -> {
                if (reach != UnreadReach.Older && reach != UnreadReach.Gap) return this
                NOTHING_SEEN
            }
            else -> messages.last().sequence
        }
        return copy(seenThrough = through)
    }

    /**
     * A message arriving while the reader follows the latest is seen; one arriving while scrolled
     * into history is not.
     */
    public fun arrived(messages: List<RoomMessage>): HistoryEdge =
        if (isFollowing && seenThrough != null) markSeen(messages) else this

    public fun markSeen(messages: List<RoomMessage>): HistoryEdge {
        // The position only ever moves forward, to the last message's sequence.
        val last = messages.lastOrNull()?.sequence ?: return this
        val through = seenThrough
        return if (through != null && !SequenceOrder.less(through, last)) this else copy(seenThrough = last)
    }

    /** Messages from others, not hidden in voice mode, newer than the seen position. */
    public fun unseen(messages: List<RoomMessage>): Int {
        // Before a position exists, nothing counts as unseen.
        val through = seenThrough ?: return 0
        return messages.count {
            !it.author.isSelf && !VoiceModeFeed.hidden(it) && SequenceOrder.less(through, it.sequence)
        }
    }

    /**
     * && binds tighter, so this reads as jumpShown, or unseen messages while not following.
     */
    public fun showsJump(unseen: Int): Boolean = end.jumpShown || unseen > 0 && !isFollowing

    public companion object {
        public const val NOTHING_SEEN: String = "0"

        /**
         * Whether [message] is the user's own written message; a spoken one carries a transcript
         * instead.
         */
        public fun isOwn(message: RoomMessage?): Boolean =
            message != null && message.author.isSelf && message.spokenInput == null
    }
}
