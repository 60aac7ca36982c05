package life.lifeos.core.telegramcalls

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramCall

/**
 * The live leg of one call: its signaling liaison, its pumps between media and
 * signaling, and its keep-alive.
 */
internal class TelegramCallLink(
    private val parts: TelegramCallParts,
    private val events: TelegramCallLinkEvents,
) {
    /**
     * Signaling and the keep-alive share the same parts, so both talk through one gateway and one
     * media engine.
     */
    private val signaling = TelegramCallSignaling(parts)
    private val heartbeat = TelegramCallHeartbeat(parts)
    /**
     * Cleared by stop, so a later open starts one fresh set of pumps.
     */
    private val pumps = mutableListOf<Job>()
    val linked: Boolean get() = signaling.linked

    /** Feeds one incoming signaling packet. */
    fun receive(packet: ByteArray) = signaling.receive(packet)

    /**
     * Opens the leg: starts the pumps, connects the media over the call's relays, links
     * signaling and starts the keep-alive. Does nothing when already linked or when the
     * call has no relays.
     */
    suspend fun open(call: TelegramCall) {
        val servers = call.relays()
        // The linked check keeps a second open from starting duplicate pumps. With no relays,
        // nothing is started at all.
        if (linked || servers.isEmpty()) return
        // The call's own protocol wins over the factory default. The call's p2p flag also
        // overrides the negotiated one.
        val negotiated = call.protocol ?: parts.protocol
        // The pumps are launched before connect, so collection is already requested when the
        // engine starts producing signals.
        startPumps(call.callId)
        parts.media.connect(
            MediaRoute(
                servers = servers,
                versions = negotiated.libraryVersions,
                p2pAllowed = call.p2pAllowed ?: negotiated.udpP2p,
                customParameters = call.customParameters,
            ),
        )
        signaling.link()
        // The keep-alive reports the call it finds ended upward through events.ended.
        heartbeat.start(call.callId) { ended -> events.ended(ended) }
    }

    /** Closes signaling only; the pumps and the keep-alive are left running. */
    suspend fun closeSignaling() = signaling.close()

    /** Stops the pumps and the keep-alive. The signaling liaison stays. */
    fun stop() {
        // Signaling is not closed here; closeSignaling does that.
        pumps.forEach(Job::cancel)
        pumps.clear()
        heartbeat.stop()
    }

    private fun startPumps(callId: String) {
        pumps += parts.scope.launch {
            parts.media.outgoingSignals.collect { signaling.send(callId, it) }
        }
        // cameraLost defaults to an empty flow, so on such engines this pump completes at once.
        pumps += parts.scope.launch { parts.media.cameraLost.collect { events.cameraLost() } }
        pumps += parts.scope.launch {
            parts.media.link.collect { state ->
                when (state) {
                    MediaLink.Connected -> events.connected()
                    is MediaLink.Failed -> events.failed(state.reason)
                    // The StateFlow delivers the current state first, so an engine already
                    // connected is still reported.
                    MediaLink.Connecting -> Unit
                }
            }
        }
    }
}
