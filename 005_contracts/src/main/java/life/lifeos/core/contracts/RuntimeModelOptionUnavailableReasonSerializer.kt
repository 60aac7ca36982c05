/*
 * Registers RuntimeModelOptionUnavailableReason with OpenEnumSerializer, decoding through its of
 * function and encoding its raw value.
 */
package life.lifeos.core.contracts

object RuntimeModelOptionUnavailableReasonSerializer : OpenEnumSerializer<RuntimeModelOptionUnavailableReason>(
    serialName = "RuntimeModelOptionUnavailableReason",
    decode = RuntimeModelOptionUnavailableReason.Companion::of,
    rawOf = { it.raw },
)
