package life.lifeos.core.realtime

import kotlinx.coroutines.flow.Flow

interface RealtimeTransport {
    /**
     * Events arrive as a Flow that openEvents collects until it completes.
     */
    fun open(url: String, token: String, refreshToken: suspend () -> TokenOutcome): Flow<TransportEvent>

    fun reconnect()

    /**
     * Whether the connection is carrying traffic.
     * True when the transport can't say (the default).
     */
    suspend fun ping(): Boolean = true

    fun close()
}
