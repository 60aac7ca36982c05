package life.lifeos.core.contracts

/**
 * Сериализует [TelegramCommandKind] по его строковому значению `raw`.
 */
public object TelegramCommandKindSerializer : OpenEnumSerializer<TelegramCommandKind>(
    serialName = "TelegramCommandKind",
    decode = TelegramCommandKind.Companion::of,
    rawOf = { it.raw },
)
