package life.lifeos.core.contracts

/**
 * Decodes through VoiceModeVoiceStyle.of and encodes each value's raw form.
 */
public object VoiceModeVoiceStyleSerializer : OpenEnumSerializer<VoiceModeVoiceStyle>(
    name = "VoiceModeVoiceStyle",
    of = VoiceModeVoiceStyle.Companion::of,
    raw = { it.raw },
)
