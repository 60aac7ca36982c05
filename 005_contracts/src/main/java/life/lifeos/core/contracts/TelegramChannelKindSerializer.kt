package life.lifeos.core.contracts

/** Wire serializer for the open string enum [TelegramChannelKind]. */
public object TelegramChannelKindSerializer : OpenEnumSerializer<TelegramChannelKind>(
    serialName = "TelegramChannelKind",
    decode = TelegramChannelKind.Companion::of,
    rawOf = { it.raw },
)
