// Local stand-in for the program's server (which can't be had here): its realtime delivery, the
// part of the Centrifugo protocol that centrifuge-java speaks. Binary websocket frames carry
// length-delimited protobuf commands and replies (the library's own generated classes); a connect
// with a token from `POST /realtime/token` subscribes the socket to its account's channel on the
// server side, and every publication to that account reaches all its open sockets.
package life.lifeos.stubs.server

import io.github.centrifugal.centrifuge.internal.protocol.Protocol
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import life.lifeos.core.contracts.RealtimeConnection
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.contractJson
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class Realtime {
    private class Token(val accountId: String, val expires: Instant)

    private val random = SecureRandom()
    private val tokens = HashMap<String, Token>()
    private val sockets = HashMap<WebSocket, String>()
    private val pings = Executors.newSingleThreadScheduledExecutor { Thread(it, "realtime-ping").apply { isDaemon = true } }

    init {
        // The server's ping: an empty reply every interval, which the client waits for.
        pings.scheduleAtFixedRate({ synchronized(this) { sockets.keys.forEach { it.send(frame(Protocol.Reply.getDefaultInstance())) } } },
            PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS)
    }

    @Synchronized
    fun issue(viewer: Account, websocketUrl: String): RealtimeConnection {
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))
        val expires = Instant.now() + TOKEN_LIFETIME
        tokens[token] = Token(viewer.id, expires)
        return RealtimeConnection(channel = channel(viewer.id), expiresAt = expires.toString(), iceServers = emptyList(), token = token, url = websocketUrl)
    }

    /** Sends [hint] to every open socket of the given accounts. */
    @Synchronized
    fun publish(accountIds: Collection<String>, hint: RealtimeHint) =
        publish(accountIds, contractJson.encodeToString(RealtimeHint.serializer(), hint).toByteArray())

    /** Sends [data], a publication's JSON (a hint, a call signal), to every open socket of the given accounts. */
    @Synchronized
    fun publish(accountIds: Collection<String>, data: ByteArray) {
        for ((socket, accountId) in sockets) {
            if (accountId !in accountIds) continue
            val publication = Protocol.Publication.newBuilder().setData(com.google.protobuf.ByteString.copyFrom(data))
            socket.send(frame(Protocol.Reply.newBuilder().setPush(Protocol.Push.newBuilder().setChannel(channel(accountId)).setPub(publication)).build()))
        }
    }

    fun listener(): WebSocketListener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val input = bytes.toByteArray().inputStream()
            while (input.available() > 0) answer(webSocket, Protocol.Command.parseDelimitedFrom(input) ?: return)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = forget(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)
    }

    fun close() {
        pings.shutdownNow()
    }

    @Synchronized
    private fun answer(socket: WebSocket, command: Protocol.Command) {
        val reply = Protocol.Reply.newBuilder().setId(command.id)
        // Only connect, the "ping" RPC and the empty pong are handled. Every other command,
        // including subscribe, publish, presence, history and refresh, gets error 108, whereas
        // Centrifugo serves these where its configuration allows.
        when {
            command.hasConnect() -> {
                // An expired token is refused the same way as an unknown one, by closing with
                // 3500. Centrifugo instead answers a connect with an expired token with error 109
                // ("token expired"), and the client then fetches a new token and connects again.
                val token = tokens[command.connect.token]?.takeIf { it.expires.isAfter(Instant.now()) }
                    // Centrifugo's "invalid token": the client stops rather than retrying.
                    ?: return run { socket.close(3500, "invalid token") }
                sockets[socket] = token.accountId
                // The version is fixed to "stub" here, where Centrifugo reports its own server
                // version.
                reply.setConnect(
                    Protocol.ConnectResult.newBuilder().setClient(UUID.randomUUID().toString()).setVersion("stub")
                        .putSubs(channel(token.accountId), Protocol.SubscribeResult.getDefaultInstance()).setPing(PING_SECONDS.toInt()),
                )
            }
            // The client's liveness probe.
            command.hasRpc() && command.rpc.method == "ping" -> reply.setRpc(Protocol.RPCResult.getDefaultInstance())
            // An empty command is the client's pong.
            command.id == 0 -> return
            else -> reply.setError(Protocol.Error.newBuilder().setCode(108).setMessage("not available"))
        }
        socket.send(frame(reply.build()))
    }

    @Synchronized
    private fun forget(socket: WebSocket) {
        sockets.remove(socket)
    }

    private fun channel(accountId: String) = "personal:$accountId"

    private fun frame(reply: Protocol.Reply): ByteString =
        ByteArrayOutputStream().also { reply.writeDelimitedTo(it) }.toByteArray().toByteString()

    private companion object {
        const val PING_SECONDS = 25L
        val TOKEN_LIFETIME: Duration = Duration.ofHours(1)
    }
}
