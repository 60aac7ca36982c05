package life.lifeos.desktop.host

import java.net.NetworkInterface
import java.net.SocketException
import life.lifeos.core.shell.session.NetworkRegistry

/**
 * Network presence is *polled* every [PERIOD_MILLIS]: changes are reported only
 * when a poll observes them, so the signal lags the change by up to one period.
 *
 * The signal is deliberately coarse. "A usable non-loopback interface is up" is
 * not "the internet is reachable", and an interface can sit up behind a dead
 * uplink.
 *
 * [probe] and [ticker] are injectable so the state machine can be driven
 * without real interfaces or real time.
 */
class InterfaceNetworkRegistry(
    private val probe: () -> Boolean = Companion::anyInterfaceUp,
    private val ticker: Ticker = DaemonTicker,
) : NetworkRegistry {
    private var polling: AutoCloseable? = null
    private var present = false

    /**
     * Probes live instead of reading the cached state, so this can disagree with the last reported
     * change until the next poll.
     */
    override fun networkPresent(): Boolean = probe()

    @Synchronized
    override fun register(
        available: () -> Unit,
        lost: () -> Unit,
    ) {
        // Observe the current state as the baseline so later polls report only
        // changes from it.
        present = probe()
        // An initial absence fires nothing; only an initial presence is reported.
        if (present) available()
        polling = ticker.every(PERIOD_MILLIS) { poll(available, lost) }
    }

    @Synchronized
    override fun unregister() {
        polling?.close()
        polling = null
    }

    /**
     * Synchronized with register and unregister, so the callbacks run while this registry's lock
     * is held.
     */
    @Synchronized
    private fun poll(
        available: () -> Unit,
        lost: () -> Unit,
    ) {
        val now = probe()
        // Callbacks fire only on transitions, never twice in a row for the same state.
        if (now == present) return
        present = now
        if (now) available() else lost()
    }

    companion object {
        private const val PERIOD_MILLIS = 5_000L

        /**
         * Whether any usable interface is up: one that is not loopback and has
         * at least one address.
         */
        fun anyInterfaceUp(): Boolean =
            try {
                NetworkInterface.networkInterfaces().anyMatch {
                    // Requiring an address leaves out interfaces that are up but have no address.
                    it.isUp && !it.isLoopback && it.inetAddresses().findAny().isPresent
                }
            } catch (e: SocketException) {
                // The enumeration call itself can fail; treat that as no network.
                false
            }
    }
}
