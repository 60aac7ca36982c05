/*
 * Serializes VoiceModeVoiceOptionGender through OpenEnumSerializer using its of and raw
 * conversions.
 */
package life.lifeos.core.contracts

object VoiceModeVoiceOptionGenderSerializer : OpenEnumSerializer<VoiceModeVoiceOptionGender>(
    "VoiceModeVoiceOptionGender",
    VoiceModeVoiceOptionGender::of,
    VoiceModeVoiceOptionGender::raw,
)
