package life.lifeos.core.contracts

/** Serializes [TelegramSearchFilter] as its raw string. */
public object TelegramSearchFilterSerializer :
    OpenEnumSerializer<TelegramSearchFilter>(
        "TelegramSearchFilter",
        TelegramSearchFilter.Companion::of,
        { it.raw },
    )
