package life.lifeos.core.webisland

import life.lifeos.core.contracts.contractJson

/**
 * Closed grammar of the bridge messages the web island posts to the native shell.
 * Any other shape is dropped as [Unknown], never guessed. The transport only
 * extracts the raw string and hands it to [WebIslandInbox]; it does NOT parse.
 *
 * Versioned (`v`): a frame whose `v` EXCEEDS [supportedVersion] is REFUSED ([Unknown])
 * rather than half-read under a grammar this build does not implement. A frame with
 * no `v` is read as version 1. [BridgeReady] and [BridgeRequest] pass regardless of
 * their version.
 */
sealed interface WebIslandFrame {
    /** The SPA asks the shell for a session token. */
    data class SessionTokenRequest(val requestId: String) : WebIslandFrame

    /** Navigate to a room. */
    data class OpenRoom(val roomId: String) : WebIslandFrame

    /** Share an artifact of a room. */
    data class ShareArtifact(val roomId: String, val artifactId: String) : WebIslandFrame

    /** A request on a bridge channel, with optional source and action. */
    data class BridgeRequest(
        val requestId: String,
        val channel: String,
        val source: String? = null,
        val action: String? = null,
    ) : WebIslandFrame

    /**
     * Capability handshake: the minimum shell version the SPA requires and the
     * capabilities it offers.
     */
    data class BridgeReady(val minVersion: Int, val capabilities: List<String>) : WebIslandFrame

    /** Close the web island. */
    data object Close : WebIslandFrame

    /**
     * A frame of a kind not recognized, a `v` above [supportedVersion], or a message
     * that did not decode. Carries the kind only, never the body.
     */
    data class Unknown(val kind: String) : WebIslandFrame

    companion object {
        /** The highest bridge frame version this shell reads. */
        const val supportedVersion = 1

        /** Parse a raw WebView message; a message that does not decode is `Unknown("malformed")`. */
        fun parse(json: String): WebIslandFrame {
            // A decode failure returns early, so nothing below ever sees a partial envelope.
            val envelope = try {
                contractJson.decodeFromString(FrameEnvelope.serializer(), json)
            } catch (e: IllegalArgumentException) {
                return Unknown("malformed")
            }
            val frame = envelope.frame()
            // These two kinds are returned before the version check, so even a `v` of 2 or higher
            // still delivers them.
            if (frame is BridgeReady || frame is BridgeRequest) {
                return frame
            }
            // A missing `v` counts as 1. With supportedVersion 1, `v` 2 becomes Unknown(kind) even
            // when the kind itself is recognized.
            val v = envelope.version ?: 1
            if (v > supportedVersion) return Unknown(envelope.kind)
            // A null frame here means the kind is not recognized. The result then carries only the
            // kind, never the body.
            return frame ?: Unknown(envelope.kind)
        }
    }
}
