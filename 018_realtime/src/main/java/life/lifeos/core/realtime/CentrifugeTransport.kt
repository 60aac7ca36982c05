package life.lifeos.core.realtime

import io.github.centrifugal.centrifuge.Client
import io.github.centrifugal.centrifuge.Options
import io.github.centrifugal.centrifuge.ReplyError
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.suspendCancellableCoroutine

/** The Centrifugo RPC used as a liveness probe. */
private const val PING_METHOD = "ping"

/**
 * The production [RealtimeTransport]: a [Client] from `io.github.centrifugal:centrifuge-java`.
 *
 * It bridges the SDK's callback styles into the common `Flow` shape:
 * client events become `EventBuffer` yields, the token getter runs the host's refresher
 * off the SDK's thread, and ping uses the callback `rpc`.
 */
class CentrifugeTransport(
    private val clientName: String,
    private val clientVersion: String,
) : RealtimeTransport {

    private val lock = Any()
    private var client: Client? = null
    private var events: EventBuffer? = null

    /**
     * Runs the token-refresh bridging (see `TokenRelay`); a supervised IO scope cancelled by
     * [close], taking the token-getter coroutines with it.
     */
    private val refreshes = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun open(url: String, token: String, refreshToken: suspend () -> TokenOutcome): Flow<TransportEvent> {
        val buffer = EventBuffer()
        val options = Options().apply {
            name = clientName
            version = clientVersion
            this.token = token
            tokenGetter = TokenRelay(refreshes, refreshToken)
        }
        val created = Client(url, options, EventRelay(buffer))
        // Store the client and buffer together under the lock, so close, reconnect and ping see
        // both or neither.
        synchronized(lock) {
            client = created
            events = buffer
        }
        // Closing the buffer closes the transport. The re-entrant close that buffer?.close() can
        // trigger finds both fields already null and only cancels the scope again.
        buffer.onClosed { close() }
        // Connect only after the client is stored, so close can reach it while the connection is
        // still being made.
        created.connect()
        return buffer.events
    }

    override fun reconnect() {
        val current = synchronized(lock) { client }
        current?.connect()
    }

    override suspend fun ping(): Boolean {
        // Without a client (not yet opened, or already closed), the probe reports failure without
        // calling the SDK.
        val current = synchronized(lock) { client } ?: return false
        return suspendCancellableCoroutine { answered ->
            // Reaching the SDK answers the probe; an in-band reply error was still a round trip.
            current.rpc(PING_METHOD, ByteArray(0), { error, _ ->
                answered.resume(error == null || error is ReplyError)
            })
        }
    }

    override fun close() {
        // Take and clear both fields in one locked step, so a second close never disconnects the
        // same client twice.
        val (current, buffer) = synchronized(lock) { (client to events).also { client = null; events = null } }
        current?.disconnect()
        current?.close(0L)
        buffer?.close()
        refreshes.cancel() // and the token-refresh scope
    }
}
