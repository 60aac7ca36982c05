package life.lifeos.core.contracts

/**
 * Custom serializer preserving forward-compat unknown values.
 */
public object TelegramMediaKindSerializer : OpenEnumSerializer<TelegramMediaKind>(
    name = "TelegramMediaKind",
    parse = TelegramMediaKind::of,
    raw = { it.raw },
)
