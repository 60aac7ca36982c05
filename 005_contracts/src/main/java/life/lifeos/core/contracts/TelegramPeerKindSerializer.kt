package life.lifeos.core.contracts

/** OpenEnumSerializer для TelegramPeerKind. */
object TelegramPeerKindSerializer : OpenEnumSerializer<TelegramPeerKind>(
    "TelegramPeerKind", TelegramPeerKind.Companion::of, { it.raw },
)
