package life.lifeos.core.contracts

/**
 * Parses through AppActionRefusal.of and writes raw, so Unknown values keep their text.
 */
object AppActionRefusalSerializer : OpenEnumSerializer<AppActionRefusal>(
    serialName = "AppActionRefusal",
    decode = AppActionRefusal::of,
    rawOf = AppActionRefusal::raw,
)
