/*
 * Hands OpenEnumSerializer the of function for decoding and raw for encoding.
 */
package life.lifeos.core.contracts

object DmHistoryGrantStateStatusSerializer : OpenEnumSerializer<DmHistoryGrantStateStatus>(
    serialName = "DmHistoryGrantStateStatus",
    decode = DmHistoryGrantStateStatus::of,
    rawOf = { it.raw },
)
