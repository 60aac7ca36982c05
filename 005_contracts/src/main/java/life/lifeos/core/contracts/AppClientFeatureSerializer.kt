/*
 * Gives OpenEnumSerializer AppClientFeature.of as its decoder and each value's raw text.
 */
package life.lifeos.core.contracts

object AppClientFeatureSerializer : OpenEnumSerializer<AppClientFeature>(
    serialName = "AppClientFeature",
    decode = { AppClientFeature.of(it) },
    rawOf = { it.raw },
)
