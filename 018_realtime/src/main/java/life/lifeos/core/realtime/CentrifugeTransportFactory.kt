package life.lifeos.core.realtime

/** Makes a fresh [CentrifugeTransport] on each call. */
class CentrifugeTransportFactory(
    private val clientName: String,
    private val clientVersion: String,
) : RealtimeTransportFactory {
    /**
     * A closed transport's refresh scope stays cancelled, so each connection needs a fresh one.
     */
    override fun make(): RealtimeTransport = CentrifugeTransport(clientName, clientVersion)
}
