/*
 * Serializes RuntimeMoaModelOptionUnavailableReason through OpenEnumSerializer, writing each
 * value's raw form and decoding with of.
 */
package life.lifeos.core.contracts

internal object RuntimeMoaModelOptionUnavailableReasonSerializer : OpenEnumSerializer<RuntimeMoaModelOptionUnavailableReason>(
    serialName = "RuntimeMoaModelOptionUnavailableReason",
    decode = RuntimeMoaModelOptionUnavailableReason::of,
    rawOf = { it.raw },
)
