/*
 * Holds the thread markers read for a room and answers, per message, whether it started a thread
 * and its reply counts. A marker read from the server always wins over what the message itself
 * carries. The companion picks the label key from a reply count.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.MessageMarkerWithReplyCount
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The thread markers read for a room's messages: which started a thread, with how many replies
 * and how many of them unread, and the failure of the last read.
 */
data class ThreadMarkers(
    val markers: Map<String, MessageMarkerWithReplyCount> = emptyMap(),
    val failure: ApiError? = null,
) {
    /** Read markers win; an unread message falls back to the flag the message carries. */
    fun hasReplies(message: RoomMessage): Boolean =
        markers[message.id]?.hasReplies ?: (message.hasReplies == true)

    /**
     * Zero both when no marker was read and when the marker carries no unread count.
     */
    fun unreadReplies(message: RoomMessage): Int =
        markers[message.id]?.unreadReplyCount?.toInt() ?: 0

    /** Null while the count is not known. */
    fun replyCount(message: RoomMessage): Int? = markers[message.id]?.replyCount?.toInt()

    /**
     * Count 3 gives the comments label; 0 or less gives the plain replies label.
     */
    companion object {
        /** The label for [count] replies; a thread with none yet reads as plain replies. */
        fun commentsKey(count: Int): StringKey =
            if (count > 0) StringKeys.conversationThreadComments else StringKeys.conversationThreadRepliesPlain
    }
}
