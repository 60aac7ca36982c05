package life.lifeos.core.network

/**
 * The device's standing connections to the route a kept origin points at: keep-alive sockets,
 * open streams. [reset] tears them down so the next request connects fresh; [drop] also
 * overwrites anything cached for them. [None] is for devices with nothing pooled.
 */
interface RouteConnections {
    /** Closes pooled keep-alive connections. */
    fun reset()

    /** Drops pooled connections and overwrites any cached responses for them. */
    fun drop()

    /** No pooled connections: both actions are no-ops. */
    object None : RouteConnections {
        // No-ops let callers invoke reset and drop unconditionally when a device pools nothing.
        override fun reset() = Unit

        override fun drop() = Unit
    }
}
