package life.lifeos.core.shell.session

import life.lifeos.core.observability.Logger

/**
 * A transparent [NetworkTarget] decorator that closes open connections when the
 * network changes, by calling [drop].
 *
 * It adds exactly two behaviours to the inner [target]:
 *
 * - **drop on change** - [available] and [lost] drop connections before notifying
 *   the inner target; [unconfirmed] is passed through unchanged;
 * - **wake on available** - the inner target is told first, and only then is [wake]
 *   called.
 *
 * When [drop] reports that sockets were closed, their count is logged together with
 * the event that caused it.
 */
internal class NetworkChange(
    private val target: NetworkTarget,
    private val drop: () -> Int,
    private val logger: Logger,
    private val wake: () -> Unit = {},
) : NetworkTarget {
    override suspend fun available() {
        // Open connections are closed before the inner target hears of the change.
        dropped("available")
        target.available()
        // Runs only after the inner target's suspending call has returned, so wake is skipped if
        // that call throws.
        wake()
    }

    override fun lost() {
        dropped("lost")
        target.lost()
    }

    override fun unconfirmed() = target.unconfirmed()

    private fun dropped(event: String) {
        val sockets = drop()
        // A zero or negative count logs nothing.
        if (sockets > 0) {
            logger.info("network_connections_dropped", mapOf("event" to event, "sockets" to sockets.toString()))
        }
    }
}
