package life.lifeos.core.featurekit.connection

import life.lifeos.core.realtime.ConnectionStatus

/**
 * The raw observations a connection view is built from.
 *
 * - **[pathUsable]** is what the OS reports about the network path.
 * - **[pathConfirmed]** is the client's own probe through that path.
 * - **[entryUnavailable]** comes from a direct probe of the configured entry.
 * - **[realtime]** is the state of the pushed channel: only a channel that is trying (or known to
 *   be offline) reads as connecting.
 */
public data class ConnectionSignals(
    val pathUsable: Boolean = true,
    val pathConfirmed: Boolean = true,
    val entryUnavailable: Boolean = false,
    val realtime: ConnectionStatus = ConnectionStatus.Idle,
) {
    public val phase: ConnectionPhase
        get() = when {
            // The first match wins, so the order is the priority: with pathUsable false and
            // entryUnavailable true, the phase is WaitingForNetwork, not Connecting.
            !pathUsable -> ConnectionPhase.WaitingForNetwork
            !pathConfirmed -> ConnectionPhase.Connecting
            entryUnavailable -> ConnectionPhase.Connecting
            // Idle, and every status other than Connecting or Offline, reads as Online.
            realtime == ConnectionStatus.Connecting || realtime == ConnectionStatus.Offline ->
                ConnectionPhase.Connecting
            else -> ConnectionPhase.Online
        }
}
