package life.lifeos.feature.telegramchat.view

import life.lifeos.core.contracts.TelegramForwardOriginOrigin

/**
 * The row-level actions of a message row — reply-jump, long-press menu,
 * forward-origin open — grouped into one handle.
 */
internal class MessageRowActions(
    val openReply: (Long) -> Unit,
    val menu: MessageMenu,
    val openOrigin: (TelegramForwardOriginOrigin) -> Unit,
)
