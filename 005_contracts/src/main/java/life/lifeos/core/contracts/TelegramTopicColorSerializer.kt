package life.lifeos.core.contracts

/**
 * rawOf(fromRaw(x)) always equals x, so unlisted colors are written back unchanged.
 */
public object TelegramTopicColorSerializer :
    OpenEnumSerializer<TelegramTopicColor>(
        serialName = "TelegramTopicColor",
        fromRaw = TelegramTopicColor::of,
        rawOf = { it.raw },
    )
