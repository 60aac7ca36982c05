package life.lifeos.core.contracts

/**
 * Parses through AppActionRefusal.of and writes raw, so Unknown values keep their text.
 */
object AppActionRefusalSerializer : OpenEnumSerializer<AppActionRefusal>(
    serialName = "AppActionRefusal",
    parse = AppActionRefusal::of,
    raw = AppActionRefusal::raw,
)
