package life.lifeos.feature.settings.hermes

import life.lifeos.core.session.SessionPhase

/** Pairs the session phase with its generation. */
internal class PhaseGenerationPair {
    /**
     * Pairs compare by both values, so the same phase with a new generation still counts as a
     * change.
     */
    suspend operator fun invoke(phase: SessionPhase, generation: Long): Pair<SessionPhase, Long> =
        phase to generation
}
