package life.lifeos.feature.conversation.model

/**
 * The message list as seen by a jump to a message: resolving a message id to
 * its list position and scrolling to that position.
 */
internal interface RevealList {
    /** The list index of the message with [messageId], or `null` if it isn't in the list. */
    fun indexOf(messageId: String): Int?

    /** Scrolls the list to the item at [index]. */
    suspend fun bring(index: Int)
}
