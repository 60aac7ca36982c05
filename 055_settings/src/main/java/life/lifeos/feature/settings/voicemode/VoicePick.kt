/*
 * Groups the voice options, the interface language and the selected voice id.
 */
package life.lifeos.feature.settings.voicemode

import life.lifeos.core.contracts.VoiceModeVoiceOption

internal data class VoicePick(
    val voices: List<VoiceModeVoiceOption>,
    val language: InterfaceLanguage,
    val selected: String,
)
