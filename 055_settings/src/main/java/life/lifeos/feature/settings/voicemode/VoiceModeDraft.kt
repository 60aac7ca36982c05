/*
 * Holds an editable copy of voice settings: of builds it from saved settings, and update turns it
 * into a request with trimmed instructions, which changed uses to compare both sides.
 */
package life.lifeos.feature.settings.voicemode

import life.lifeos.core.contracts.UpdateVoiceModeSettings
import life.lifeos.core.contracts.VoiceModeSettings

/** Editable voice settings. */
data class VoiceModeDraft(
    val voice: String = "",
    val instructions: String = "",
    val announce: Boolean = false,
    val realtime: String? = null,
) {
    val instructionsLength get() = instructions.trim().length
    /**
     * Counts trimmed text, so 1000 characters plus surrounding spaces passes, while 1001 fails.
     */
    val tooLong get() = instructionsLength > 1000

    fun editingInstructions(value: String) = copy(instructions = value)

    fun update() = UpdateVoiceModeSettings(
        announce,
        instructions.trim(),
        realtime,
        voice,
    )

    /**
     * Edits that differ only in leading or trailing spaces count as unchanged.
     */
    fun changed(saved: VoiceModeSettings) = update() != of(saved).update()

    companion object {
        fun of(settings: VoiceModeSettings) = settings.let {
            val saved = it.defaultRealtimeOption
            // The option's own voice is shown unless it is already the stored realtime choice.
            val shownVoice = saved
                ?.takeIf { selected -> selected.id != it.realtime }
                ?.voice
                ?: it.voice
            // realtime takes the default option's id, or null when there is none.
            VoiceModeDraft(shownVoice, it.instructions, it.announceAgentMessages, saved?.id)
        }
    }
}
