package life.lifeos.feature.telegramchat.logic

/**
 * What a conversation has sent that was never looked at.
 *
 * Kept as a high-water mark of the last incoming message ID the user looked
 * at, counted against the loaded items.
 */
object ChatUnseen {

    /** A mark below every message ID, so every incoming message counts as unseen. */
    const val NOTHING_SEEN: Long = Long.MIN_VALUE

    fun count(items: List<ChatItem>, through: Long?): Int {
        // With no mark, nothing is counted as unseen.
        if (through == null) return 0
        // Only IDs strictly above the mark count, so the message at the mark is seen. Outgoing
        // messages, pending sends and other items never count.
        return items.count { item -> incomingId(item)?.let { id -> id > through } == true }
    }

    /** The mark a conversation holds when it opens: the stored one, else the newest incoming message. */
    fun opened(items: List<ChatItem>, through: Long?): Long? =
        through ?: newestIncoming(items) ?: NOTHING_SEEN.takeIf { items.isNotEmpty() }

    /** Moves the mark up to the newest incoming message in [seen], never back. */
    fun saw(through: Long?, seen: List<ChatItem>): Long? =
        newestIncoming(seen)?.let { newest -> through?.takeIf { it >= newest } ?: newest } ?: through

    /**
     * Null when no incoming message or service line is loaded.
     */
    fun newestIncoming(items: List<ChatItem>): Long? = items.mapNotNull(::incomingId).maxOrNull()

    /** Whether [item] is the user's own: a pending send or an outgoing message. */
    fun isOwn(item: ChatItem?): Boolean =
        item is ChatItem.Pending || (item as? ChatItem.Message)?.message?.outgoing == true

    /**
     * Incoming service lines count as unseen just like messages.
     */
    private fun incomingId(item: ChatItem): Long? = when (item) {
        is ChatItem.Message -> if (!item.message.outgoing) item.message.id else null
        is ChatItem.Service -> if (!item.message.outgoing) item.message.id else null
        else -> null
    }
}
