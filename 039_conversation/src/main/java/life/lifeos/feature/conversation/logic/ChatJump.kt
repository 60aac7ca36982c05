package life.lifeos.feature.conversation.logic

/**
 * Where a jump from a chat leads.
 */
internal sealed interface ChatJump {

    /** Already here. */
    data object Stay : ChatJump

    /** The message is in view — focus it. */
    data class FocusHere(val messageId: String) : ChatJump

    /** Not among the messages in view. The chat is reached; the message may be too,
     *  and a `null` says there is no message to look for. */
    data class ShowInChat(val messageId: String?) : ChatJump

    /** Another chat, at [path]. */
    data class Open(val path: ChatPath) : ChatJump
}
