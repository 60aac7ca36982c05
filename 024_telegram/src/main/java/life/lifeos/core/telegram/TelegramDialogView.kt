/*
 * Names the table's four exclusive display states: loading, a read failure, no rows, or a list of
 * dialogs.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramDialog

/** Что показывает таблица. */
sealed interface TelegramDialogView {
    data object Loading : TelegramDialogView
    data class Failed(val failure: TelegramReadFailure) : TelegramDialogView
    data object Empty : TelegramDialogView
    data class Rows(val dialogs: List<TelegramDialog>) : TelegramDialogView
}
