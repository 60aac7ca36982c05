package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramSearchFilter

/**
 * What the chat search box currently asks for.
 */
data class TelegramMessageQuery(
    val text: String,
    val filter: TelegramSearchFilter? = null,
    /** Cursor for fetching older matches. */
    val before: Double? = null,
    /**
     * The forum topic the search is scoped to, or `null` for the whole chat.
     */
    val topicId: Long? = null,
)
