/*
 * Holds the fixed code strings that a Refusal outcome carries; replyScript writes one under the
 * "code" key of a bridge-refusal message so the page can tell why a request failed.
 */
package life.lifeos.core.webisland

/** A [WebBridgeOutcome.Refusal] kódjai. */
object WebBridgeRefusalCode {
    const val PERMISSION_DENIED: String = "permission_denied"

    const val SERVICE_DISABLED: String = "service_disabled"

    const val TIMEOUT: String = "timeout"

    const val CANCELLED: String = "cancelled"

    const val CHANNEL_UNAVAILABLE: String = "channel_unavailable"

    const val BRIDGE_INACTIVE: String = "bridge_inactive"

    const val TOKEN_UNAVAILABLE: String = "token_unavailable"

    const val FAILED: String = "failed"
}
