package life.lifeos.feature.conversation.logic

/**
 * Where the long-pressed bubble sits, and what that means for the menu.
 */
data class MenuContext(
    /** Group scope. */
    val isGroup: Boolean,
    /** The caller may manage the chat. */
    val canManage: Boolean,

    /** The caller is a subscriber. */
    val isSubscriber: Boolean,

    /** Decides between `pin` and `unpin`. */
    val pin: PinMark,

    /** The thread feed is open. */
    val inThread: Boolean,

    /** The caller may post in this room. Left on by default. */
    val canPost: Boolean = true,

    /** Decides whether reporting is offered at all. */
    val reportable: Boolean = true,

    /** Whether the agent-report row is offered. */
    val agentReportable: Boolean = false,

    /** Whether the save-to-Telegram row is offered. */
    val savesToTelegram: Boolean = false,

    /** Whether the export-to-saved row is offered. */
    val exportsToSaved: Boolean = false,

    /** Whether the send-to-Telegram row is offered. */
    val sendsToTelegram: Boolean = false,

    /** Whether the select row is offered. */
    val selects: Boolean = false,
)
