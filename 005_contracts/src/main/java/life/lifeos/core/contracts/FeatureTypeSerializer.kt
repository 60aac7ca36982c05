/*
 * Converts FeatureType to and from its raw string; unrecognized strings decode to Unknown through
 * of.
 */
package life.lifeos.core.contracts

public object FeatureTypeSerializer : OpenEnumSerializer<FeatureType>(
    serialName = "FeatureType",
    decode = FeatureType::of,
    rawOf = { it.raw },
)
