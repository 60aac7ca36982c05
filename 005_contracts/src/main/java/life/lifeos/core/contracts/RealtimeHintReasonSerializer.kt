package life.lifeos.core.contracts

/**
 * Encoding raw and decoding through of() lets Unknown values round-trip unchanged.
 */
public object RealtimeHintReasonSerializer : OpenEnumSerializer<RealtimeHintReason>(
    name = "RealtimeHintReason",
    decode = RealtimeHintReason::of,
    encode = { it.raw },
)
