package life.lifeos.feature.telegramchat.forward

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.telegram.TelegramDialogSearchState

/** What the target list body draws. */
class ForwardTargetsView(
    val found: TelegramDialogSearchState,
    val rows: List<TelegramDialog>,
    val sending: String?,
)
