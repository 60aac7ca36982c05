/*
 * Gives OpenEnumSerializer the of and raw functions that convert part states to and from strings.
 */
package life.lifeos.core.contracts

object TelegramSavedExportPartStateSerializer : OpenEnumSerializer<TelegramSavedExportPartState>("TelegramSavedExportPartState", TelegramSavedExportPartState::of, TelegramSavedExportPartState::raw)
