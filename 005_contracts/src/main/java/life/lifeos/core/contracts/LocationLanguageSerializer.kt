/*
 * Hands OpenEnumSerializer LocationLanguage.of as decode and each value's raw as rawOf.
 */
package life.lifeos.core.contracts

internal object LocationLanguageSerializer : OpenEnumSerializer<LocationLanguage>(
    serialName = "LocationLanguage",
    decode = LocationLanguage::of,
    rawOf = { it.raw },
)
