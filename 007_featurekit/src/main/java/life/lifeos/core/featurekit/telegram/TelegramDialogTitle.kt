package life.lifeos.core.featurekit.telegram

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/** The display name a chat carries: its own title, or the saved-messages title for your own cloud. */
fun Localizer.dialogTitle(dialog: TelegramDialog): String = if (dialog.saved == true) {
    // Only saved == true picks this; null or false keeps the chat's own title.
    text(StringKeys.telegramSavedTitle)
} else {
    dialog.title
}
