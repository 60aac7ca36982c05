/*
 * Serializes TelegramChatAction as its raw value and decodes it through Companion.of, using the
 * shared open-enum serializer.
 */
package life.lifeos.core.contracts

object TelegramChatActionSerializer : OpenEnumSerializer<TelegramChatAction>(
    "TelegramChatAction", TelegramChatAction.Companion::of, { it.raw },
)
