package life.lifeos.desktop.notify

import java.time.Instant

/** One candidate notice, reduced to exactly what the rule needs. */
class NoticeCandidate(
    /** The room id. */
    val id: String,
    val title: String,
    /** Id of the newest message; may be null. */
    val messageId: String?,
    val silent: Boolean,
    /** Newest message's timestamp; may be null. */
    val at: Instant?,
    /** Telegram account that owns the chat; null when there is none. */
    val accountId: String? = null,
    val readable: Boolean = false,
    /** The room posts only on mentions. */
    val mentionsOnly: Boolean = false,
    /** Unread mentions. */
    val mentions: Long = 0L,
    /** The body, computed only when asked for. */
    val preview: () -> String,
) {
    /** Globally unique across merged rooms. A Telegram room id is only unique per account. */
    val key: String
        get() = if (accountId == null) id else "$accountId/$id"
}
