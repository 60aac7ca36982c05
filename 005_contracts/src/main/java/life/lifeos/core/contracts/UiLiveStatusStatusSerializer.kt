/*
 * Plugs UiLiveStatusStatus into OpenEnumSerializer, decoding strings through of and encoding each
 * value as its raw string.
 */
package life.lifeos.core.contracts

internal object UiLiveStatusStatusSerializer : OpenEnumSerializer<UiLiveStatusStatus>(
    serialName = "UiLiveStatusStatus",
    decode = UiLiveStatusStatus::of,
    rawOf = { it.raw },
)
