package life.lifeos.core.network

/**
 * Probes of the current network origin.
 */
interface OriginProbe {
    /** The current origin's country, or null when it can't be read. */
    suspend fun country(): String?

    /** Whether the given origin is reachable. */
    suspend fun reachable(origin: String): Boolean
}
