/*
 * Serializes attachment sources as their raw string and decodes them with
 * TelegramAttachmentSource.of.
 */
package life.lifeos.core.contracts

object TelegramAttachmentSourceSerializer :
    OpenEnumSerializer<TelegramAttachmentSource>("TelegramAttachmentSource", TelegramAttachmentSource::of, { it.raw })
