package life.lifeos.core.contracts

/**
 * Values are written as their raw string, and of turns strings back into instances.
 */
object GeoTaxiProviderSerializer : OpenEnumSerializer<GeoTaxiProvider>(
    name = "GeoTaxiProvider",
    of = GeoTaxiProvider::of,
    raw = GeoTaxiProvider::raw,
)
