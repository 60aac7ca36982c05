package life.lifeos.core.contracts

/**
 * Any string round-trips: of maps it in, raw maps it back.
 */
internal object FeatureDeliverySerializer : OpenEnumSerializer<FeatureDelivery>(
    name = "FeatureDelivery",
    decodeOf = FeatureDelivery.Companion::of,
    encodeFrom = { it.raw },
)
