package life.lifeos.core.contracts

/**
 * Serializes [VoiceAppActionReason] as its bare raw string.
 */
object VoiceAppActionReasonSerializer : OpenEnumSerializer<VoiceAppActionReason>(
    "VoiceAppActionReason",
    VoiceAppActionReason.Companion::of,
    { it.raw },
)
