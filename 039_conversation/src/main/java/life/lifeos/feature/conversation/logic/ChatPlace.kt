package life.lifeos.feature.conversation.logic

/** Where the user stands: the room, and the thread they have stepped into (null on the main timeline). */
data class ChatPlace(val roomId: String, val threadRootId: String?) {
    /**
     * What a jump must do, decided from this place and the [link] it names. [holds] reports whether a
     * message is loaded here; inside a thread, a message it doesn't hold is shown in the main chat instead.
     */
    internal fun jump(link: ChatPath, holds: (String) -> Boolean): ChatJump = when {
        // Another room always opens the link, whatever thread either side names.
        link.roomId != roomId -> ChatJump.Open(link)
        // On the main timeline the message is focused without asking holds; with no message,
        // nothing moves.
        link.threadRootId == threadRootId -> link.messageId?.let {
            if (threadRootId != null && !holds(it)) ChatJump.ShowInChat(it) else ChatJump.FocusHere(it)
        }
            ?: ChatJump.Stay
        // In a thread, a main-timeline link lands in the main chat.
        threadRootId != null && link.threadRootId == null -> ChatJump.ShowInChat(link.messageId)
        else -> ChatJump.Open(link)
    }

    companion object {
        /**
         * Where closing a thread goes. A message to bring into view wins; otherwise step back into the
         * chat beneath, or replace the screen with the chat when there is none.
         */
        fun exit(focus: String?, chatBeneath: Boolean): ThreadExit = when {
            // A focus wins even when a chat lies beneath.
            focus != null -> ThreadExit.ShowInChat(focus)
            chatBeneath -> ThreadExit.Back
            else -> ThreadExit.ReplaceWithChat
        }
    }
}
