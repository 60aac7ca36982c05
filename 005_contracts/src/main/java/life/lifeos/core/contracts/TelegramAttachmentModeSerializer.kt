/*
 * Hands OpenEnumSerializer the mode's string mapping: of for reading, raw for writing.
 */
package life.lifeos.core.contracts

object TelegramAttachmentModeSerializer : OpenEnumSerializer<TelegramAttachmentMode>(
    serialName = "TelegramAttachmentMode",
    decode = TelegramAttachmentMode.Companion::of,
    rawOf = TelegramAttachmentMode::raw,
)
