/*
 * Serializes RealtimeHintReason as its raw string; decoding keeps unrecognized strings as Unknown.
 */
package life.lifeos.core.contracts

public object RealtimeHintReasonSerializer : OpenEnumSerializer<RealtimeHintReason>(
    serialName = "RealtimeHintReason",
    decode = RealtimeHintReason::of,
    rawOf = { it.raw },
)
