package life.lifeos.core.contracts

/**
 * Custom serializer preserving forward-compat unknown values.
 */
public object TelegramMediaKindSerializer : OpenEnumSerializer<TelegramMediaKind>(
    serialName = "TelegramMediaKind",
    decode = TelegramMediaKind::of,
    rawOf = { it.raw },
)
