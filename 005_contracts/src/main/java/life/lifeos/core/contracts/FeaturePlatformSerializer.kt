/*
 * Converts FeaturePlatform to and from its raw string; unrecognized strings decode to Unknown
 * through of.
 */
package life.lifeos.core.contracts

public object FeaturePlatformSerializer : OpenEnumSerializer<FeaturePlatform>(
    serialName = "FeaturePlatform",
    decode = FeaturePlatform::of,
    rawOf = { it.raw },
)
