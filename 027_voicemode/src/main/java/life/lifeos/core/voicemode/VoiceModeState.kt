package life.lifeos.core.voicemode

import java.time.Instant
import life.lifeos.core.contracts.VoiceModeCallCards
import life.lifeos.core.contracts.VoiceModeConfirmation
import life.lifeos.core.contracts.VoiceModePauseReason
import life.lifeos.core.contracts.VoiceModePick
import life.lifeos.core.contracts.VoiceSessionEndReason
import life.lifeos.core.contracts.VoiceSessionLimits

/** The sight of a starting or live call; null in any other state. */
internal val VoiceModeState.sight: VoiceSight?
    get() = when (this) {
        is VoiceModeState.Starting -> sight
        is VoiceModeState.Live -> sight
        else -> null
    }

/** State of a voice-mode session. */
sealed interface VoiceModeState {
    /**
     * Null only for Idle; every other state is tied to a non-null room.
     */
    val roomId: String?
    val backgroundRefused: Boolean get() = false
    /**
     * Only Starting and Live count as active; Idle, Ended and Refused do not.
     */
    val isActive: Boolean get() = this is Starting || this is Live

    data object Idle : VoiceModeState {
        override val roomId: String? = null
    }

    data class Starting(
        override val roomId: String,
        val muted: Boolean = false,
        override val backgroundRefused: Boolean = false,
        val sight: VoiceSight = VoiceSight(),
    ) : VoiceModeState

    /**
     * Because copy() passes every current value, changing roomId through copy leaves sessionRoomId
     * pinned; only a fresh Live picks up the new roomId as its default.
     */
    data class Live(
        override val roomId: String,
        val sessionId: String,
        val since: Instant,
        val limits: VoiceSessionLimits,
        val agent: VoiceAgentView = VoiceAgentView(),
        val subtitles: VoiceSubtitles = VoiceSubtitles(),
        val muted: Boolean = false,
        /** Why the session is paused, or null while it runs. */
        val paused: VoiceModePauseReason? = null,
        /** True while a reconnect is in flight. */
        val reconnecting: Boolean = false,
        /** True when the dropped session can be resumed. */
        val resumable: Boolean = false,
        override val backgroundRefused: Boolean = false,
        /** Screen/camera sight state. */
        val sight: VoiceSight = VoiceSight(),
        /** Id of the confirmation card the user has answered; that card is no longer shown. */
        val answered: String? = null,
        /** Whether correcting mode is on. */
        val correcting: Boolean = false,
        /** Room id pinned for the session; defaults to [roomId]. */
        val sessionRoomId: String = roomId,
        /** Keys of the call cards dismissed locally during this call. */
        val dismissedCards: Set<String> = emptySet(),
        /** Id of the pick the user has answered locally; that pick is no longer shown. */
        val pickAnswered: String? = null,
        /** Phase of the pick window. */
        val pickPhase: VoicePickPhase = VoicePickPhase.Waiting,
    ) : VoiceModeState {
        /** The confirmation card to render, or null when none is pending or it was answered. */
        val card: VoiceModeConfirmation?
            get() = agent.confirmation?.takeIf { it.id != answered }

        /** The pick awaiting a tap, or null once answered locally (same gate as [card]). */
        val pick: VoiceModePick?
            get() = agent.pick?.takeIf { it.id != pickAnswered }

        /** The call cards with locally dismissed ones removed (null when none were
         *  emitted or every card was dismissed). */
        val callCards: VoiceModeCallCards?
            get() {
                val c = agent.cards ?: return null
                // Each card's dismissal key comes from both the whole card set and the card
                // itself, checked against keys dismissed during this call.
                val kept = c.cards.filterNot { c.key(it) in dismissedCards }
                // Only the card list is replaced; every other field of the emitted set is carried
                // over unchanged.
                val out = c.copy(cards = kept)
                return if (out.cards.isNotEmpty()) out else null
            }
    }

    data class Ended(
        override val roomId: String,
        val reason: VoiceSessionEndReason,
        /** Session length in seconds. */
        val seconds: Long,
        val lost: Boolean = false,
    ) : VoiceModeState

    /** The start was refused; [code] tells why, if known. */
    data class Refused(
        override val roomId: String,
        val code: String?,
    ) : VoiceModeState
}
