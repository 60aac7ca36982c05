/*
 * Supplies OpenEnumSerializer with of for decoding and raw for encoding provider values.
 */
package life.lifeos.core.contracts

object GeoTaxiProviderSerializer : OpenEnumSerializer<GeoTaxiProvider>(
    serialName = "GeoTaxiProvider",
    decode = GeoTaxiProvider::of,
    rawOf = GeoTaxiProvider::raw,
)
