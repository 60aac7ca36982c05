package life.lifeos.feature.settings.voicemode

import life.lifeos.core.contracts.VoiceModeRealtimeOption
import life.lifeos.core.contracts.VoiceModeSettings
import life.lifeos.core.contracts.VoiceModeVoiceOption

/**
 * Absent options read as an empty list, so the lookups below return null rather than failing.
 */
internal val VoiceModeSettings.realtimeChoices: List<VoiceModeRealtimeOption>
    get() = realtimeOptions ?: emptyList()

/**
 * Null when no option carries the default id.
 */
internal val VoiceModeSettings.defaultRealtimeOption: VoiceModeRealtimeOption?
    get() = realtimeChoices.find { it.id == defaultRealtime }

/**
 * The voices offered for the draft's realtime option. Falls back to the
 * settings' voices when the option is missing or names no voices.
 */
internal fun VoiceModeSettings.voicesFor(draft: VoiceModeDraft): List<VoiceModeVoiceOption> =
    realtimeChoices.find { it.id == draft.realtime }?.voices ?: voices
