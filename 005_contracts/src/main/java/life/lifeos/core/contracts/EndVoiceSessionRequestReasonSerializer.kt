/*
 * Binds the reason type to OpenEnumSerializer: strings decode through of, values encode as raw.
 */
package life.lifeos.core.contracts

object EndVoiceSessionRequestReasonSerializer : OpenEnumSerializer<EndVoiceSessionRequestReason>(
    serialName = "EndVoiceSessionRequestReason",
    decode = EndVoiceSessionRequestReason::of,
    rawOf = { it.raw },
)
