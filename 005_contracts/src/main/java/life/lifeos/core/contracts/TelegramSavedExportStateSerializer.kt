/*
 * Gives OpenEnumSerializer the of and raw functions for export states.
 */
package life.lifeos.core.contracts

object TelegramSavedExportStateSerializer : OpenEnumSerializer<TelegramSavedExportState>("TelegramSavedExportState", TelegramSavedExportState::of, TelegramSavedExportState::raw)
