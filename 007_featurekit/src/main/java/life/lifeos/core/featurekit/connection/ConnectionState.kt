package life.lifeos.core.featurekit.connection

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.realtime.ConnectionStatus
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.alerts.ConnectionRecovery

/**
 * Owns the connection so no feature re-derives it, and speaks on state *transitions* only.
 *
 * - **Announcements are edges.** Recovery fires once when the phase returns to `Online` from
 *   another phase, not for every signal that observes connectivity.
 * - **Trouble is delayed.** Leaving `Online` is shown only once [SHOW_DELAY] has passed; a return
 *   to `Online` is shown immediately.
 */
public class ConnectionState(
    private val scope: CoroutineScope,
    private val sleeper: Sleeper,
    private val recovery: ConnectionRecovery,
) {
    /**
     * Starts Online, so trouble at startup still waits SHOW_DELAY and the first Online signal
     * announces nothing.
     */
    private val mutablePhase = MutableStateFlow(ConnectionPhase.Online)
    public val phase: StateFlow<ConnectionPhase> = mutablePhase.asStateFlow()

    /**
     * The spare slot with DROP_OLDEST lets tryEmit always succeed; returns with no subscriber are
     * lost, and a slow collector keeps only the latest.
     */
    private val mutablePathReturns = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Fires whenever the OS reports a usable path. */
    public val pathReturns: SharedFlow<Unit> = mutablePathReturns.asSharedFlow()

    private var signals = ConnectionSignals()
    private var pending: Job? = null

    /** True while the client is *waiting for the network*, as opposed to merely reconnecting. */
    public val isWaitingForNetwork: Boolean get() = phase.value == ConnectionPhase.WaitingForNetwork

    /** The network is not believed to be in trouble. */
    public val isOnline: Boolean get() = phase.value == ConnectionPhase.Online

    /** The OS's claim about the path; a change also counts as a confirmed path. */
    public fun pathChanged(usable: Boolean) {
        // A path change clears an earlier failed probe, so pathUnconfirmed must be called again to
        // keep Connecting.
        signals = signals.copy(pathUsable = usable, pathConfirmed = true)
        settle()
        // Emitted after settle, so a collector reading phase already sees any change settle
        // published.
        if (usable) mutablePathReturns.tryEmit(Unit)
    }

    /** The path is there but the client's own probe could not confirm connectivity through it. */
    public fun pathUnconfirmed() {
        signals = signals.copy(pathUsable = true, pathConfirmed = false)
        settle()
    }

    /** A direct probe of the configured entry; see [ConnectionSignals.entryUnavailable]. */
    public fun entryChanged(unavailable: Boolean) {
        signals = signals.copy(entryUnavailable = unavailable)
        settle()
    }

    /** The side that is not the server: the pushed channels. */
    public fun realtimeChanged(status: ConnectionStatus) {
        signals = signals.copy(realtime = status)
        settle()
    }

    private fun settle() {
        val target = signals.phase
        val shown = mutablePhase.value
        // Only leaving Online is delayed; moves between trouble phases, and back to Online,
        // publish at once.
        if (shown == ConnectionPhase.Online && target != ConnectionPhase.Online) {
            // A developing problem: a running delay is not restarted by further signals; once it
            // elapses, whatever phase the signals then give is published.
            if (pending?.isActive != true) {
                // Reads signals when the delay ends, not target: Connecting at the start and
                // WaitingForNetwork after 1.5 s publishes WaitingForNetwork.
                pending = scope.launch {
                    sleeper.sleep(SHOW_DELAY)
                    // Stops the publish if the job was cancelled while sleep still returned
                    // normally.
                    ensureActive()
                    publish(signals.phase)
                }
            }
        } else {
            // A problem cleared within SHOW_DELAY is never shown, so no recovery is announced for
            // it either.
            pending?.cancel()
            pending = null
            if (target != shown) publish(target)
        }
    }

    private fun publish(next: ConnectionPhase) {
        val previous = mutablePhase.value
        mutablePhase.value = next

        // Announce only the return to Online from another phase.
        if (previous != ConnectionPhase.Online && next == ConnectionPhase.Online) {
            recovery.announce()
        }
    }

    public companion object {
        /** How long trouble must persist before it replaces `Online` on screen. */
        public val SHOW_DELAY: Duration = 1500.milliseconds
    }
}
