package life.lifeos.core.voicemode

import life.lifeos.core.contracts.VoiceSession

/** The server's view of a voice session. */
internal sealed interface ServerView {
    /**
     * Only Kept carries a session; Refused and Unreachable carry nothing.
     */
    data class Kept(val session: VoiceSession) : ServerView
    data object Refused : ServerView
    data object Unreachable : ServerView
}
