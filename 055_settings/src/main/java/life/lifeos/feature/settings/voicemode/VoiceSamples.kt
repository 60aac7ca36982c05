package life.lifeos.feature.settings.voicemode

import life.lifeos.core.strings.StringKey

import life.lifeos.core.contracts.VoiceModeVoiceOption
import life.lifeos.core.contracts.VoiceModeVoiceOptionGender
import life.lifeos.core.strings.StringKeys

/** The scheme of every sample URL the client will hand to the player. */
private const val HTTPS = "https://"

/**
 * The sample for `language` ("ru" or "en"), falling back to the flat default
 * sample. Only HTTPS URLs are returned, so a malformed catalog entry never
 * reaches the player.
 */
internal fun VoiceModeVoiceOption.sampleFor(language: String): String? {
    val localized =
        when (language) {
            "ru" -> samples?.ru
            "en" -> samples?.en
            else -> null
        }
    // A language other than "ru" or "en", or a localized entry that is not playable, falls back to
    // `sample`.
    return playable(localized) ?: playable(sample)
}

/**
 * Whitespace is trimmed first, and the bare scheme with nothing after it is rejected.
 */
private fun playable(raw: String?): String? =
    raw?.trim()?.takeIf { it.startsWith(HTTPS) && it.length > HTTPS.length }

/** `null` renders no gender chip — the option simply doesn't carry one. */
internal val VoiceModeVoiceOption.genderKey: StringKey?
    get() =
        when (gender) {
            VoiceModeVoiceOptionGender.Male -> StringKeys.voiceModeSettingsGenderMale
            VoiceModeVoiceOptionGender.Female -> StringKeys.voiceModeSettingsGenderFemale
            else -> null
        }
