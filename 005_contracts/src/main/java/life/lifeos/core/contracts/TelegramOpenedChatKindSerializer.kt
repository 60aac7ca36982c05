/*
 * Serializes TelegramOpenedChatKind as its raw string, passing of and raw to OpenEnumSerializer.
 */
package life.lifeos.core.contracts

internal object TelegramOpenedChatKindSerializer :
    OpenEnumSerializer<TelegramOpenedChatKind>("TelegramOpenedChatKind", TelegramOpenedChatKind::of, { it.raw })
