/*
 * Builds FeatureDelivery's serializer from OpenEnumSerializer, with FeatureDelivery.of as the
 * decoder and raw as each value's string.
 */
package life.lifeos.core.contracts

internal object FeatureDeliverySerializer : OpenEnumSerializer<FeatureDelivery>(
    serialName = "FeatureDelivery",
    decode = FeatureDelivery.Companion::of,
    rawOf = { it.raw },
)
