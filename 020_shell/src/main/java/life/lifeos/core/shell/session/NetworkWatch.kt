package life.lifeos.core.shell.session

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.observability.Logger

/**
 * Watches connectivity and forwards availability changes to [target].
 * If a network is already present when the watch registers, the first
 * availability delivery only reports that state and is swallowed.
 */
internal class NetworkWatch(
    private val registry: NetworkRegistry,
    private val scope: CoroutineScope,
    private val target: NetworkTarget,
    private val logger: Logger,
) {
    private var watching = false
    private val initialDelivery = AtomicBoolean(false)

    fun start() {
        if (watching) return
        try {
            // Read before registering, so a delivery that only reports this existing network is
            // already marked to be swallowed.
            initialDelivery.set(registry.networkPresent())
            registry.register(::onAvailable, ::onLost, ::onUnconfirmed)
            // Set only after registration succeeds, so a failed start can be retried and stop does
            // nothing.
            watching = true
        } catch (failure: SecurityException) {
            logger.warning("network_watch_unavailable", mapOf("reason" to "permission_denied"))
        } catch (failure: RuntimeException) {
            // A failed registration is logged rather than rethrown.
            logger.warning(
                "network_watch_unavailable",
                mapOf("reason" to "registration_failed", "error" to failure.toString()),
            )
        }
    }

    // Deliveries may arrive on any thread, so initialDelivery is read and
    // cleared atomically.

    internal fun onAvailable() {
        if (initialDelivery.getAndSet(false)) return
        scope.launch { target.available() }
    }

    internal fun onLost() {
        // A loss before the initial delivery means the next availability is a real change.
        initialDelivery.set(false)
        target.lost()
    }

    internal fun onUnconfirmed() {
        initialDelivery.set(false)
        target.unconfirmed()
    }

    fun stop() {
        if (!watching) return
        // Cleared first, so a failed release is not attempted again by a later stop.
        watching = false
        try {
            registry.unregister()
        } catch (failure: RuntimeException) {
            // A failed release is logged rather than rethrown.
            logger.warning("network_watch_release_failed", mapOf("error" to failure.toString()))
        }
    }
}
