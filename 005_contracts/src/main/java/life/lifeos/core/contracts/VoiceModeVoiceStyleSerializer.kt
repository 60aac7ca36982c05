/*
 * Serializes VoiceModeVoiceStyle as its raw value and decodes raw values back through
 * VoiceModeVoiceStyle.of.
 */
package life.lifeos.core.contracts

public object VoiceModeVoiceStyleSerializer : OpenEnumSerializer<VoiceModeVoiceStyle>(
    serialName = "VoiceModeVoiceStyle",
    decode = VoiceModeVoiceStyle.Companion::of,
    rawOf = { it.raw },
)
