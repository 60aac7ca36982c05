package life.lifeos.core.contracts

/**
 * For every string s, toRaw(fromRaw(s)) returns s, including unrecognised values.
 */
object AppClientPlatformSerializer : OpenEnumSerializer<AppClientPlatform>(
    name = "AppClientPlatform",
    fromRaw = { AppClientPlatform.of(it) },
    toRaw = { it.raw },
)
