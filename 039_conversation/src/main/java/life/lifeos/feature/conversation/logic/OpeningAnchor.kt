/*
 * Computes a room timeline's one-time initial scroll position and whether drawing must wait for
 * the first unread message; place wraps spot with the host's phase, and finish, called by place or
 * directly, stops all later placing and holding.
 */
package life.lifeos.feature.conversation.logic

/**
 * A room with unread history opens on its unread messages, not its newest ones.
 *
 * One-shot: the anchor spot lands just under the unread divider when it is loaded, or under
 * the first unread message, and on slot 0 otherwise.
 */
class OpeningAnchor(private val firstUnreadId: String?, enabled: Boolean = true) {
    // Disabled means done: the anchor never places anything.
    var done: Boolean = !enabled
        private set

    // Identity of the list the anchor was last evaluated against, so each list is evaluated
    // only once.
    private var evaluated: List<TimelineItem>? = null

    /**
     * The one-shot anchor spot for [items], null once done, for an empty list, or for a list
     * already evaluated.
     */
    fun spot(items: List<TimelineItem>, content: Int): ListSpot? {
        // The identity check means a new list with equal contents is still evaluated, while the
        // same instance is skipped.
        if (this.done || items.isEmpty() || items === this.evaluated) return null
        this.evaluated = items
        val unread = items.indexOf(UnreadDivider)
        val index = if (unread >= 0) unread
                    else this.firstUnreadId?.let { id -> items.indexOfFirst { it.id == id } } ?: -1
        // The index is one past the target and the offset is the negative content value, for
        // example an unread divider at index 3 with content 120 yields index 4 and offset -120.
        return if (index >= 0) ListSpot(index = index + 1, offset = -content)
               else ListSpot(index = 0, offset = 0)
    }

    /**
     * [spot] within a host [OpeningPhase]: a scroll already underway finishes the anchor before
     * placing, and a settled phase finishes it after.
     */
    fun place(items: List<TimelineItem>, content: Int, phase: OpeningPhase): ListSpot? {
        if (phase.scrolling) finish()
        val spot = spot(items, content)
        if (phase.settled) finish()
        return spot
    }

    /**
     * True while [items] must not be drawn: the anchor is not done, the list has not settled,
     * and the first unread message is not present.
     */
    fun holds(items: List<TimelineItem>, settled: Boolean): Boolean = when {
        this.done || settled -> false
        this.firstUnreadId == null -> false
        else -> items.none { it.id == this.firstUnreadId }
    }

    /** Nothing more to place. */
    fun finish() {
        this.done = true
    }
}
