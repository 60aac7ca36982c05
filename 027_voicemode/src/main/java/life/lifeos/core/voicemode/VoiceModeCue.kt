/*
 * Picks at most one cue for a state change. The rules are checked in order, so Started wins over
 * all others, and Working wins when the stage and the limit notice change in one update.
 */
package life.lifeos.core.voicemode

import life.lifeos.core.contracts.VoiceModeNoticeKind
import life.lifeos.core.contracts.VoiceModeStage

/** The cue a state change asks for. */
enum class VoiceModeCue {
    Started,
    Ended,
    Working,
    LimitSoon;

    companion object {
        fun between(old: VoiceModeState, new: VoiceModeState): VoiceModeCue? = when {
            // Also fires when moving from one Live session to another with a different sessionId.
            new is VoiceModeState.Live && old.let { it !is VoiceModeState.Live || it.sessionId != new.sessionId } -> Started
            new is VoiceModeState.Ended && old.isActive -> Ended
            old is VoiceModeState.Live && new is VoiceModeState.Live &&
                old.agent.stage != VoiceModeStage.Working && new.agent.stage == VoiceModeStage.Working -> Working
            old is VoiceModeState.Live && new is VoiceModeState.Live &&
                !old.limitNear && new.limitNear -> LimitSoon
            else -> null
        }

        private val VoiceModeState.Live.limitNear: Boolean
            get() = agent.notice?.kind == VoiceModeNoticeKind.LimitSoon
    }
}
