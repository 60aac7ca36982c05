/*
 * Binds FeatureMetaKind to OpenEnumSerializer, passing its of lookup and raw accessor.
 */
package life.lifeos.core.contracts

object FeatureMetaKindSerializer : OpenEnumSerializer<FeatureMetaKind>(
    "FeatureMetaKind",
    FeatureMetaKind.Companion::of,
    { it.raw },
)
