package life.lifeos.feature.conversation.logic

/**
 * How the thread surface closes.
 */
sealed interface ThreadExit {
    /**
     * Closes the thread with no message to show.
     */
    data object Back : ThreadExit

    /** Replaces the thread with its chat. */
    data object ReplaceWithChat : ThreadExit

    /** Closes the thread and shows [messageId] in the main chat. */
    data class ShowInChat(val messageId: String) : ThreadExit
}
