/*
 * Converts TelegramImportState to and from its raw string, keeping unrecognized values as Unknown.
 */
package life.lifeos.core.contracts

internal object TelegramImportStateSerializer : OpenEnumSerializer<TelegramImportState>(
    "TelegramImportState",
    TelegramImportState.Companion::of,
    TelegramImportState::raw,
)
