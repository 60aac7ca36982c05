package life.lifeos.core.contracts

/**
 * Wire serializer for [LocationSource] using the open-enum unknown-value pattern.
 */
object LocationSourceSerializer : OpenEnumSerializer<LocationSource>(
    serialName = "LocationSource",
    decode = LocationSource.Companion::of,
    rawOf = { it.raw },
)
