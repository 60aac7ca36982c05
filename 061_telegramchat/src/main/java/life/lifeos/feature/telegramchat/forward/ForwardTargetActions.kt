package life.lifeos.feature.telegramchat.forward

import life.lifeos.core.contracts.TelegramDialog

/** Callbacks of the forward target list. */
class ForwardTargetActions(
    val retry: () -> Unit,
    val more: () -> Unit,
    val pick: (TelegramDialog) -> Unit,
)
