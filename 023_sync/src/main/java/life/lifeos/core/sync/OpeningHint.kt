package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomMessage

/**
 * What a room knows about itself before the server has been asked anything:
 * the id of its last message and its unread count.
 */
data class OpeningHint(
    val lastMessageId: String?,
    val unreadCount: Long,
) {
    /**
     * Whether the cached timeline lacks [lastMessageId] and the unread count is more
     * than a hundred times [cap]. False when either is unknown.
     */
    fun expectsLongGap(cached: TimelineState, cap: Int?): Boolean =
        cap != null &&
            lastMessageId != null &&
            cached.messages.none { it.id == lastMessageId } &&
            unreadCount > cap * 100L

    companion object {
        /**
         * No last message id, so expectsLongGap is always false for this hint, whatever the cached
         * timeline or cap.
         */
        val None: OpeningHint = OpeningHint(lastMessageId = null, unreadCount = 0)
    }
}
