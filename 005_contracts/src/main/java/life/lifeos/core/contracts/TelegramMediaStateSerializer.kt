package life.lifeos.core.contracts

/** Serializes a [TelegramMediaState] as its raw string, reading it back through [TelegramMediaState.Companion.of]. */
object TelegramMediaStateSerializer : OpenEnumSerializer<TelegramMediaState>(
    "TelegramMediaState",
    TelegramMediaState.Companion::of,
    { it.raw },
)
