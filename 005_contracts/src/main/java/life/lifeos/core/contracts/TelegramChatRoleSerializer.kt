package life.lifeos.core.contracts

/** Как [TelegramCommandKindSerializer]. */
public object TelegramChatRoleSerializer : OpenEnumSerializer<TelegramChatRole>(
    serialName = "TelegramChatRole",
    decode = TelegramChatRole.Companion::of,
    rawOf = { it.raw },
)
