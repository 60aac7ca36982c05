package life.lifeos.core.webisland

import life.lifeos.core.observability.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Handshake and request handling for the bridge of one web-island screen.
 *
 * It owns the session state: the negotiation decision (made at the `bridgeReady` handshake, not per
 * request) and the request-generation fence that discards a channel call still in flight when the
 * screen navigates or reloads.
 *
 * Key decisions:
 * - The host forwards already-decoded frames to [accept], calls [reset] when the document changes,
 *   and runs [helloScript] into the WebView.
 * - The only return path is evaluatable JavaScript built by [WebBridgeMessages] and passed to [send].
 * - An inactive bridge or a channel outside [capabilities] is answered with a typed refusal rather
 *   than attempted; the refusal logs the closed `code` plus the capped channel string.
 * - The generation fence: a channel call that resolves after [reset] sends no reply.
 *
 * @property scope runs the channel work.
 * @param version the host's advertised bridge `version`; compared against the document's `minVersion`.
 * @param capabilities the channel names this host advertises. A channel outside it is refused with
 *   `channel_unavailable`, never attempted.
 */
class WebBridgeSession(
    private val scope: CoroutineScope,
    private val logger: Logger,
    private val porter: () -> WebBridgePorter,
    private val send: (javascript: String) -> Unit,
    private val version: Int = 1,
    private val capabilities: List<String> = WebBridgeMessages.CAPABILITIES,
) {
    /** Whether the last handshake was accepted. */
    @Volatile
    var active: Boolean = false
        private set

    private var greeted = false

    /** Bumped by [reset] so a channel call that resolves after re-arm is discarded. */
    private var generation = 0L

    /**
     * Re-arm for the next document: the screen navigated or reloaded, so the host renegotiates and any
     * late suspended result from a previous document is discarded.
     */
    fun reset() {
        // Bump before clearing state, so every call launched for the previous document no longer
        // matches.
        generation += 1
        active = false
        greeted = false
    }

    /**
     * The hello script to run into the WebView: the script on the first call after [reset], then null,
     * so the host greets exactly once per document.
     */
    fun helloScript(): String? {
        // After reset, only the first call returns a script.
        if (greeted) return null
        greeted = true
        return WebBridgeMessages.helloScript(version, capabilities)
    }

    /**
     * Accept one already-decoded frame if it is a bridge frame. Returns true for bridge frames (whatever
     * the verdict); false leaves the frame to other handlers.
     */
    fun accept(frame: WebIslandFrame): Boolean =
        when (frame) {
            is WebIslandFrame.BridgeReady -> {
                handshake(frame)
                true
            }
            is WebIslandFrame.BridgeRequest -> {
                request(frame)
                true
            }
            else -> false
        }

    // region handshake + dispatch

    private fun handshake(frame: WebIslandFrame.BridgeReady) {
        // The gate decides whether the document's requirements are met by this host.
        when (val decision = WebBridgeGate.decide(frame.minVersion, frame.capabilities, version, capabilities)) {
            // An accepted handshake sends nothing back. Only the unsupported verdict replies.
            WebBridgeDecision.Supported -> active = true
            is WebBridgeDecision.Unsupported -> {
                active = false
                // The refusal logs the closed reason, the missing capabilities and both versions.
                logger.warning(
                    "web_island_bridge_gate_refused",
                    mapOf(
                        "reason" to decision.reason,
                        "missing" to decision.missing.joinToString(","),
                        "minVersion" to frame.minVersion.toString(),
                        "version" to version.toString(),
                    ),
                )
                send(WebBridgeMessages.unsupportedScript(decision.reason, version, decision.missing))
            }
        }
    }

    private fun request(frame: WebIslandFrame.BridgeRequest) {
        val channel = WebBridgeChannel.of(frame.channel)
        when {
            // This is checked first, so every request before an accepted handshake is refused as
            // bridge_inactive, even an unknown channel.
            !active -> refuse(frame, frame.channel, "bridge_inactive")
            // A known channel this host does not advertise gets the same refusal as an
            // unrecognised name.
            channel == null || channel.wireName !in capabilities -> refuse(frame, frame.channel, "channel_unavailable")
            else -> {
                // Capture the generation in force when the request arrives. A reset during the
                // suspended call changes it, and the check below then drops the reply.
                val armed = generation
                scope.launch {
                    val outcome = execute(channel, frame)
                    // For example, a request captured at 3 and a reset that moves generation to 4
                    // mean no reply is sent. The channel work itself has still run.
                    if (armed != generation) return@launch
                    send(WebBridgeMessages.replyScript(frame.requestId, channel.wireName, outcome))
                }
            }
        }
    }

    private suspend fun execute(
        channel: WebBridgeChannel,
        frame: WebIslandFrame.BridgeRequest,
    ): WebBridgeOutcome =
        try {
            when (channel) {
                WebBridgeChannel.Geo -> porter().geo()
                WebBridgeChannel.Camera ->
                    porter().camera(frame.source == GALLERY)
                WebBridgeChannel.Push ->
                    // Only the exact `unsubscribe` action turns push off; every other value subscribes.
                    porter().push(frame.action != UNSUBSCRIBE)
            }
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so that a cancelled scope is not turned into a "failed"
            // refusal reply.
            throw cancelled
        } catch (thrown: Exception) {
            // Only the exception type is logged, never its message.
            logger.warning(
                "web_island_bridge_channel_failed",
                // Only the registry's channel name is logged, never the frame's raw `channel` string.
                mapOf("channel" to channel.wireName, "error" to thrown::class.java.simpleName),
            )
            // Any other exception still answers the document's requestId, as a "failed" refusal.
            WebBridgeOutcome.Refusal("failed")
        }

    private fun refuse(
        frame: WebIslandFrame.BridgeRequest,
        logged: String?,
        refusal: String,
    ) {
        // The channel string is document-controlled, so it is capped before it reaches the log and the
        // reply; a missing channel becomes the empty string.
        val safeChannel = logged?.take(MAX_CHANNEL) ?: ""
        logger.warning(
            "web_island_bridge_request_refused",
            mapOf("channel" to safeChannel, "code" to refusal),
        )
        // No registry channel matched, so the reply echoes the capped raw string.
        send(WebBridgeMessages.replyScript(frame.requestId, safeChannel, WebBridgeOutcome.Refusal(refusal)))
    }

    // endregion

    private companion object {
        const val GALLERY = "gallery"
        const val UNSUBSCRIBE = "unsubscribe"

        /** Longest channel string that is logged or echoed back. */
        const val MAX_CHANNEL = 32
    }
}
