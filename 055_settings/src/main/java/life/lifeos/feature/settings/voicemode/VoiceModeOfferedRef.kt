package life.lifeos.feature.settings.voicemode

import life.lifeos.core.featurekit.AppServices

/** Callable bound to [services], delegating to [voiceModeOffered]. */
class VoiceModeOfferedRef(private val services: AppServices) {
    /**
     * Operator form lets callers write ref() without holding the services themselves.
     */
    suspend operator fun invoke(): Boolean = services.voiceModeOffered()
}
