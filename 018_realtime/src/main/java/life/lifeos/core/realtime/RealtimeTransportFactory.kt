package life.lifeos.core.realtime

/**
 * Lets callers obtain transports without depending on a concrete implementation.
 */
interface RealtimeTransportFactory {
    /** Builds a new transport. */
    fun make(): RealtimeTransport
}
