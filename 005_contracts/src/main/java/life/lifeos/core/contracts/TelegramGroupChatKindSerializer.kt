/*
 * Connects TelegramGroupChatKind to the open-enum serializer, which decodes through of and encodes
 * through raw.
 */
package life.lifeos.core.contracts

public object TelegramGroupChatKindSerializer : OpenEnumSerializer<TelegramGroupChatKind>(
    serialName = "TelegramGroupChatKind",
    decode = TelegramGroupChatKind::of,
    rawOf = TelegramGroupChatKind::raw,
)
