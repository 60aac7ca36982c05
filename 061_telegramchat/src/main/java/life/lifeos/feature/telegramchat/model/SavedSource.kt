/*
 * Pairs a saved dialog with a page string.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramSavedDialog

data class SavedSource(val dialog: TelegramSavedDialog, val page: String)
