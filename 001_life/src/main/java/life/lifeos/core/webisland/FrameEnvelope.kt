/*
 * Turns a deserialized bridge message into a typed WebIslandFrame. The kind string picks the
 * variant, and frame() returns null when kind is unknown or a field that variant needs is missing.
 * Camera, push and geo requests all become BridgeRequest with a fixed channel name.
 */
package life.lifeos.core.webisland

import kotlinx.serialization.Serializable

@Serializable
internal class FrameEnvelope(
    val kind: String,
    val version: Int? = null,
    val requestId: String? = null,
    val roomId: String? = null,
    val artifactId: String? = null,
    val minVersion: Int? = null,
    val capabilities: List<String>? = null,
    val channel: String? = null,
    val source: String? = null,
    val action: String? = null,
) {
    fun frame(): WebIslandFrame? = when (kind) {
        "bridge-ready" -> (minVersion ?: version)?.let { accepted ->
            WebIslandFrame.BridgeReady(accepted, capabilities.orEmpty().distinct())
        }

        "bridge-request" -> bridgeRequest(requestId, channel)
        "session-token-request" -> requestId?.let { WebIslandFrame.SessionTokenRequest(it) }
        "share-artifact" -> if (roomId != null && artifactId != null) {
            WebIslandFrame.ShareArtifact(roomId, artifactId)
        } else {
            null
        }

        "open-room" -> roomId?.let(WebIslandFrame::OpenRoom)
        "close" -> WebIslandFrame.Close
        "camera-request" -> bridgeRequest(requestId, "camera")
        "push-request" -> bridgeRequest(requestId, "push")
        "geo-request" -> bridgeRequest(requestId, "geo")
        else -> null
    }

    /**
     * Both id and name are required. Source and action pass through even when null.
     */
    private fun bridgeRequest(id: String?, name: String?): WebIslandFrame? =
        if (id != null && name != null) {
            WebIslandFrame.BridgeRequest(requestId = id, channel = name, source = source, action = action)
        } else {
            null
        }
}
