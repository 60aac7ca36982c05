/*
 * Offers voice mode only when signed in and the server's features include VoiceMode.
 */
package life.lifeos.core.shell.navigation

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.session.SessionPhase

internal object VoiceModeOffer {
    fun of(
        phase: SessionPhase,
        features: Set<ServerFeature>,
    ): Boolean = phase is SessionPhase.SignedIn && ServerFeature.VoiceMode in features
}
