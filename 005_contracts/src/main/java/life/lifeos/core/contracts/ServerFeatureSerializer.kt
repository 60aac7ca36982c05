package life.lifeos.core.contracts

/**
 * Custom serializer for [ServerFeature]. It maps between the raw string form and
 * the enum value. See [OpenEnumSerializer] for the general pattern.
 */
object ServerFeatureSerializer : OpenEnumSerializer<ServerFeature>(
    serialName = "ServerFeature",
    fromRaw = ServerFeature.Companion::of,
    toRaw = { it.raw },
)
