package life.lifeos.feature.login

import java.time.Duration
import java.time.Instant

import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.core.observability.Logger
import life.lifeos.core.session.PKCE
import life.lifeos.core.session.SecureStore

/**
 * A login attempt that is still in flight, kept from the browser handoff until the callback
 * arrives.
 */
class OAuthAttempts(
    private val store: SecureStore,
    private val logger: Logger,
) {

    /**
     * Persists the attempt. A failed write is only logged.
     */
    fun save(attempt: OAuthAttempt) {
        try {
            store.write(KEY, encode(attempt))
        } catch (error: Exception) {
            logger.warning("oauth_attempt_not_persisted", mapOf("reason" to error.javaClass.simpleName))
        }
    }

    /**
     * Returns null when nothing is stored, the store cannot be read, or the entry is corrupt or
     * expired. Corrupt and expired entries are deleted, so the next call finds nothing instead of
     * warning again.
     */
    fun load(now: Instant): OAuthAttempt? {
        val bytes = stored() ?: return null
        val attempt = decode(bytes)
        return when {
            attempt == null -> {
                logger.warning("oauth_attempt_corrupt")
                discard()
                null
            }
            !isFresh(attempt, now) -> {
                logger.warning("oauth_attempt_expired")
                discard()
                null
            }
            else -> attempt
        }
    }

    /** Removes the stored attempt if it is the given one or cannot be decoded. */
    fun clear(attempt: OAuthAttempt) {
        // Deletes only when the stored verifier matches, so a newer attempt saved in the meantime
        // survives a late clear of an older one.
        val current = stored()?.let(::decode)
        if (current == null || current.pkce == attempt.pkce) discard()
    }

    private fun stored(): ByteArray? = try {
        store.read(KEY)
    } catch (error: Exception) {
        logger.warning("oauth_attempt_unreadable", mapOf("reason" to error.javaClass.simpleName))
        null
    }

    private fun discard() {
        try {
            store.delete(KEY)
        } catch (error: Exception) {
            logger.warning("oauth_attempt_not_discarded", mapOf("reason" to error.javaClass.simpleName))
        }
    }

    // Compare both bounds: a stored timestamp in the future is as untrustworthy as an old one.
    private fun isFresh(attempt: OAuthAttempt, now: Instant): Boolean =
        !now.isAfter(attempt.startedAt + ttl) && !attempt.startedAt.isAfter(now + ttl)

    /**
     * Fields are joined by newlines. A newline inside a field would give decode more than three
     * parts, and it would reject the entry.
     */
    private fun encode(attempt: OAuthAttempt): ByteArray = listOf(
        attempt.provider.raw,
        attempt.pkce.verifier,
        attempt.startedAt.toEpochMilli().toString(),
    ).joinToString(SEPARATOR).encodeToByteArray()

    private fun decode(raw: ByteArray): OAuthAttempt? {
        // strict parsing: anything malformed is rejected, not guessed at
        val fields = raw.decodeToString().split(SEPARATOR)
        val provider = fields.getOrNull(0)?.let(OAuthProvider::of)?.takeIf { it in OAuthProvider.known }
        val verifier = fields.getOrNull(1)?.takeIf(PKCE::isValidCredential)
        val startedAt = fields.getOrNull(2)?.toLongOrNull()?.let(Instant::ofEpochMilli)
        // Extra fields count as malformed too, not just missing or invalid ones.
        if (fields.size != PARTS || provider == null || verifier == null || startedAt == null) {
            return null
        }
        return OAuthAttempt(provider = provider, pkce = PKCE(verifier), startedAt = startedAt)
    }

    companion object {
        private const val KEY = "oauth.attempt"
        private const val SEPARATOR = "\n"
        private const val PARTS = 3

        /**
         * Window on both sides of startedAt. An attempt started at 12:00 is fresh from 11:50
         * through 12:10 inclusive.
         */
        val ttl: Duration = Duration.ofMinutes(10)
    }
}
