package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramMessageHit
import life.lifeos.core.contracts.TelegramSearchFilter

/**
 * State of an in-chat search: what is asked, what came back, and whether it is loading or failed.
 */
data class ChatSearchState(
    val open: Boolean = false,
    val query: String = "",
    val filter: TelegramSearchFilter? = null,
    val hits: List<TelegramMessageHit>? = null,
    val loading: Boolean = false,
    val failure: String? = null,
    val more: SearchMore? = null,
    val offline: Boolean = false,
) {
    /** Enough to ask: a typed query, or a filter to ask about on its own. */
    val asks: Boolean get() = query.isNotBlank() || filter != null
}
