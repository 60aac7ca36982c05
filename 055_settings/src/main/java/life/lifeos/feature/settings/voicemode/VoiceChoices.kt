/*
 * Filters the pick's voices to its language once, then narrows that list by a query matched
 * accent- and case-insensitively against name or id; with no voice in that language, it logs a
 * warning and offers all voices.
 */
package life.lifeos.feature.settings.voicemode

import life.lifeos.core.contracts.VoiceModeVoiceOption
import life.lifeos.core.observability.Logger

/**
 * The voices a picker offers: those speaking the pick's language plus the
 * selected voice, or every voice when none speaks that language.
 */
internal class VoiceChoices(
    private val pick: VoicePick,
) {
    /**
     * Lazy, so through this property the filtering and any warning happen once per instance.
     */
    private val offered: List<VoiceModeVoiceOption> by lazy(::offer)

    fun shown(query: String): List<VoiceModeVoiceOption> {
        val wanted = folded(query.trim())
        return offered.filter { voice ->
            wanted.isEmpty() || folded(voice.name).contains(wanted) || folded(voice.id).contains(wanted)
        }
    }

    internal fun offer(): List<VoiceModeVoiceOption> {
        val tag = pick.language.code
        val fits = pick.voices.any { it.languages.contains(tag) }
        if (fits) {
            // The selected voice stays even when it lacks the tag, so the current choice remains
            // visible.
            return pick.voices.filter { it.languages.contains(tag) || it.id == pick.selected }
        }
        val logger: Logger = pick.language.logger
        logger.warning(
            "voice_picker_language_missing",
            mapOf("language" to tag, "voices" to pick.voices.size.toString()),
        )
        return pick.voices
    }
}
