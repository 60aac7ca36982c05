package life.lifeos.feature.settings.voicemode

import java.text.Normalizer
import java.util.Locale

import kotlin.text.Regex

/** Folds accents and case so a name matches its accented variant typed plainly. */
internal fun folded(text: String): String =
    Normalizer.normalize(text, Normalizer.Form.NFD).replace(MARKS, "").lowercase(Locale.ROOT)

/** The test id of a voice option. */
fun voiceOptionTestId(id: String): String = optionTestId("settings-voice-mode-voice-option-", id)

/** A test-tag suffix from a settings value, keeping letters and digits of every script. */
fun optionTestId(
    prefix: String,
    id: String,
): String = prefix + folded(id).replace(NOT_LETTER_OR_DIGIT, "-").trim('-')

/**
 * Nonspacing marks left by NFD decomposition; removing them turns "é" into "e".
 */
private val MARKS = Regex("\\p{Mn}+")
/**
 * Each run of other characters becomes one hyphen: "Aria (US)" yields "aria-us" after trimming.
 */
private val NOT_LETTER_OR_DIGIT = Regex("[^\\p{L}\\p{N}]+")
