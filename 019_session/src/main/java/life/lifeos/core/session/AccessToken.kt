package life.lifeos.core.session

import java.time.Duration
import java.time.Instant
import kotlin.math.roundToLong
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.contractJson

/** A display-redacted token plus a small subset of its claims. */
data class AccessToken(
    val value: String,
) {
    private val claims = Companion.claims(value)
    /**
     * exp is in epoch seconds and may be fractional, so 1.5 becomes 1500 ms.
     */
    val expiresAt = claims?.exp?.let { Instant.ofEpochMilli((it * 1000).roundToLong()) }
    val sessionId = claims?.sid
    val tenantId = claims?.tid

    /** True when the token expires within [margin] of [now]; false when it has no expiry. */
    fun needsRefresh(now: Instant, margin: kotlin.time.Duration = 60.seconds): Boolean {
        val expiry = expiresAt ?: return false
        val remaining = Duration.between(now, expiry)
        // An expired token gives a negative remainder, so it always needs refresh. nano is never
        // negative, so adding it keeps the total exact.
        return remaining.seconds.seconds + remaining.nano.nanoseconds < margin
    }

    /**
     * Leaves out value so the raw token never reaches logs.
     */
    override fun toString(): String =
        "AccessToken(sessionId=$sessionId, tenantId=$tenantId, expiresAt=$expiresAt)"

    @Serializable
    private class Claims(
        val exp: Double? = null,
        val sid: String? = null,
        val tid: String? = null,
    )

    private companion object {
        /** Decodes the payload segment of a three-part token, or null when it is malformed. */
        fun claims(token: String): Claims? {
            val parts = token.split(".").filter { it.isNotEmpty() }
            if (parts.size != 3) return null
            val payload = Base64URL.decode(parts[1]) ?: return null
            // Serialization errors extend IllegalArgumentException, so bad JSON leaves the claims
            // null instead of failing construction.
            return try {
                contractJson.decodeFromString<Claims>(payload.decodeToString())
            } catch (_: IllegalArgumentException) {
                null
            }
        }
    }
}
