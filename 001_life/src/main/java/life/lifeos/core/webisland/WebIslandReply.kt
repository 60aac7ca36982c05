/*
 * Models the two possible answers to a session-token request and renders either one as a JSON
 * object string with kotlinx.serialization's `buildJsonObject`. Quotes and backslashes in the id
 * or token are therefore escaped by the encoder. Both variants end with the shared `requestId` and
 * a `version` of 1.
 */
package life.lifeos.core.webisland

import java.time.Instant
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The shell's answer to a page's `session-token-request`, posted back under the request's id.
 */
sealed interface WebIslandReply {
    /** The id of the request this answers. */
    val requestId: String

    /** A valid session token, with its expiry when known. */
    data class SessionToken(
        override val requestId: String,
        val token: String,
        val expiresAt: Instant?,
    ) : WebIslandReply

    /** No session: the user is signed out or no token could be had. */
    data class SignedOut(override val requestId: String) : WebIslandReply

    /** The reply as a JSON object literal; the token is JSON-encoded, never spliced in. */
    fun json(): String = buildJsonObject {
        // The variant's keys are added first, so the order is kind, accessToken, then expiresAt if
        // present, followed by requestId and version. The rules test compares the whole string, so
        // it depends on this order.
        when (this@WebIslandReply) {
            is SessionToken -> {
                put("kind", "session-token")
                put("accessToken", token)
                // With no expiry the key is left out, as in the session slot.
                expiresAt?.let { put("expiresAt", iso(it)) }
            }

            is SignedOut -> put("kind", "signed-out")
        }
        put("requestId", requestId)
        put("version", 1)
    }.toString()

    /**
     * `ISO_INSTANT` always prints UTC with a trailing `Z` and adds fractional seconds only when
     * they are non-zero. For example, `Instant.parse("2030-01-02T03:04:05Z")` prints back
     * unchanged.
     */
    companion object {
        /** [instant] as an ISO-8601 UTC timestamp, e.g. `2024-05-01T12:00:00Z`. */
        fun iso(instant: Instant): String = DateTimeFormatter.ISO_INSTANT.format(instant)
    }
}
