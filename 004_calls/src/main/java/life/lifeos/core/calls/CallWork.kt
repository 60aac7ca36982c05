package life.lifeos.core.calls

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import life.lifeos.core.contracts.CallSignalIce
import life.lifeos.core.contracts.CallSignalIceCandidate

/**
 * The in-progress work of one call session — the live [CallMediaEngine],
 * its jobs, the ICE queue and the candidate buffer.
 */
class CallWork {
    var engine: CallMediaEngine? = null

    /** A media engine being built before it replaces [engine]. */
    var preparing: CallMediaEngine? = null
    var keepalive: Job? = null
    var events: Job? = null
    var ringing: Job? = null
    var iceSender: Job? = null
    var iceQueue: Channel<CallSignalIce>? = null
    var liveness: CallLiveness? = null

    /** Remote candidates held back until they can be applied. */
    var pendingCandidates: List<CallSignalIceCandidate> = emptyList()

    /** An inbound offer parked until it can be applied. */
    var pendingOffer: String? = null

    /** Whether an offer is still owed. */
    var offerOwed = false

    /** True once the peer's offer has been applied as the remote description. */
    var remoteDescriptionSet = false

    var relayOffered: Boolean = true

    /** The requested speaker routing; null until a choice is made. */
    var speakerChoice: Boolean? = null

    /** The media-relay ladder's current phase. */
    var relay: RelayPhase = RelayPhase.Idle

    var relaySession: RelayMediaSession? = null

    var relayAsk: Job? = null
    var relayEvents: Job? = null
    var relayBudget: Job? = null
    var relayJoin: Job? = null

    /**
     * Stops every job and the liveness check. It leaves engine, preparing, relaySession, the
     * pending offer and the candidates in place, and it keeps every field's reference after
     * returning.
     */
    fun cancelJobs() {
        keepalive?.cancel()
        events?.cancel()
        ringing?.cancel()
        iceSender?.cancel()
        // The ICE queue is closed rather than cancelled, so later sends to it fail instead of
        // queuing.
        iceQueue?.close()
        liveness?.stop()
        relayAsk?.cancel()
        relayEvents?.cancel()
        relayBudget?.cancel()
        relayJoin?.cancel()
    }
}
