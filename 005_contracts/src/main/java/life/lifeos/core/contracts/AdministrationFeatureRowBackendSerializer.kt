/*
 * Hands of and raw to OpenEnumSerializer as the string conversions for backend states, so
 * unmatched strings are read as Unknown.
 */
package life.lifeos.core.contracts

object AdministrationFeatureRowBackendSerializer : OpenEnumSerializer<AdministrationFeatureRowBackend>(
    "AdministrationFeatureRowBackend",
    AdministrationFeatureRowBackend.Companion::of,
    { it.raw },
)
