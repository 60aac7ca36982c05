package life.lifeos.core.network

import java.io.IOException

import life.lifeos.core.observability.Logger

/**
 * The device's origin memory for one client: a kept origin is stored across runs so the next
 * launch can try it first.
 *
 * Memory is bound to the configured hosts: a stored origin that is not `https://` plus one of
 * them is ignored.
 */
class RouteMemoryKeeper(
    private val memory: NetworkRouteMemory,
    private val hosts: Set<String>,
    private val logger: Logger,
) {
    /**
     * The last origin recalled or kept, used only to skip rewriting the same origin.
     */
    private var kept: String? = null

    /** The remembered origin to try first, or null if memory is empty, unreadable or foreign. */
    fun recall(): NetworkSelection? {
        val origin = try {
            memory.recall()
        } catch (failure: IOException) {
            logger.warning("network_origin_memory_unreadable", mapOf("reason" to failure.toString()))
            null
        } ?: return null

        if (hosts.none { origin == "https://$it" }) {
            logger.warning("network_origin_memory_foreign", mapOf("origin" to origin))
            return null
        }
        logger.info("network_origin_recalled", mapOf("origin" to origin))
        // A recalled origin counts as kept, so keeping it again writes nothing.
        kept = origin
        return NetworkSelection(origin, null, false)
    }

    /** Keeps [origin] for the next launch. An already-kept origin is not written again. */
    fun keep(origin: String) {
        if (kept == origin) return
        // This is set before the write, so a failed write is not retried for the same origin.
        kept = origin
        try {
            memory.keep(origin)
        } catch (failure: IOException) {
            logger.warning("network_origin_memory_unwritable", mapOf("reason" to failure.toString()))
        }
    }
}
