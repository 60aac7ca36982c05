package life.lifeos.core.contracts

/**
 * For every string s, toRaw(fromRaw(s)) returns s, known or not.
 */
object AppClientFeatureSerializer : OpenEnumSerializer<AppClientFeature>(
    name = "AppClientFeature",
    fromRaw = { AppClientFeature.of(it) },
    toRaw = { it.raw },
)
