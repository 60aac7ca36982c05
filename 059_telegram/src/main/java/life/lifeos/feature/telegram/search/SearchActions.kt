package life.lifeos.feature.telegram.search

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.featurekit.telegram.ChatCommand
import life.lifeos.core.telegram.ChatActionChoice

/**
 * Callbacks for search results: open a chat, a found peer or a message, or run a chat command.
 */
internal class SearchActions(
    val openChat: (TelegramDialog) -> Unit,
    val openFound: (String) -> Unit,
    val openMessage: (String, Long) -> Unit,
    val run: (TelegramDialog, ChatCommand, ChatActionChoice) -> Unit,
)
