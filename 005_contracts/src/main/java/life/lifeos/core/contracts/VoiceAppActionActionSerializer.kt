package life.lifeos.core.contracts

/**
 * Serializes [VoiceAppActionAction] as its bare raw string.
 */
object VoiceAppActionActionSerializer : OpenEnumSerializer<VoiceAppActionAction>(
    "VoiceAppActionAction",
    VoiceAppActionAction.Companion::of,
    { it.raw },
)
