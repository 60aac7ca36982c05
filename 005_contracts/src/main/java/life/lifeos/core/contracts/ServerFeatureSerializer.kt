package life.lifeos.core.contracts

/**
 * Custom serializer for [ServerFeature]. It maps between the raw string form and
 * the enum value. See [OpenEnumSerializer] for the general pattern.
 */
object ServerFeatureSerializer : OpenEnumSerializer<ServerFeature>(
    serialName = "ServerFeature",
    decode = ServerFeature.Companion::of,
    rawOf = { it.raw },
)
