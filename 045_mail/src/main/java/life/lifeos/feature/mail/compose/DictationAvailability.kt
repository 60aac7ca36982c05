package life.lifeos.feature.mail.compose

import life.lifeos.core.featurekit.composer.VoiceLimits
import life.lifeos.core.network.ApiError

/**
 * Is the composer's microphone usable right now? `Ready` carries the limits; `Unchecked` keeps the
 * cause so the mic can explain itself rather than just not rendering.
 */
sealed interface DictationAvailability {
    /** Probe not finished. */
    data object Checking : DictationAvailability

    /** Usable, with the engine's limits. */
    data class Ready(val limits: VoiceLimits) : DictationAvailability

    /** Not usable; keeps the error that caused it. */
    data class Unchecked(val error: ApiError) : DictationAvailability

    /** Disabled. */
    data object Off : DictationAvailability
}
