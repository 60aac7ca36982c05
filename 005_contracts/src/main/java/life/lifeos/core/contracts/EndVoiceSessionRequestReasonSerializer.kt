package life.lifeos.core.contracts

/**
 * Reads through of() and writes raw, so any string survives unchanged.
 */
object EndVoiceSessionRequestReasonSerializer : OpenEnumSerializer<EndVoiceSessionRequestReason>(
    descriptorName = "EndVoiceSessionRequestReason",
    fromRaw = EndVoiceSessionRequestReason::of,
    rawValue = { it.raw },
)
