package life.lifeos.core.calls

import java.time.Instant

import life.lifeos.core.contracts.CallMedia

/** Current call situation as an immutable snapshot. */
data class ActiveCall(
    val callId: String,
    val roomId: String,
    val media: CallMedia,
    val incoming: Boolean,
    val peerName: String?,
    val phase: Phase,
    val microphone: Boolean = true,
    val camera: Boolean,
    val remote: CallStateMessage? = null,
    val connectedAt: Instant? = null,
    val notice: CallNotice? = null,
    val route: CallAudioRoute? = null,
    /** Call running in the background, out of view. */
    val minimized: Boolean = false,
    /** Auf welchem Pfad das Gespräch läuft. */
    val mediaPath: CallMediaPath = CallMediaPath.Direct,
    /** Relay-Video-Zustand. */
    val relayVideo: RelayVideo = RelayVideo.None,
) {
    /** Minimieren nur, solange der Anruf läuft und kein eingehender Anruf klingelt. */
    val canMinimize: Boolean
        get() = !isOver() && (!incoming || phase != Phase.Ringing)

    /**
     * Matched by type because Ended carries a reason; Interrupted and every other phase count as
     * not over.
     */
    fun isOver() = phase is Phase.Ended

    /**
     * Only Active and Ended hold data; the other phases are singletons, so comparing them with ==
     * is enough.
     */
    sealed interface Phase {
        data object Inviting : Phase
        data object Ringing : Phase
        data object Connecting : Phase
        data class Active(val since: Instant) : Phase
        data object Interrupted : Phase
        data class Ended(val reason: CallEnd) : Phase
    }
}

/** Property form of [ActiveCall.isOver], as most callers read it. */
val ActiveCall.isOver: Boolean get() = isOver()
