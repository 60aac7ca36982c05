/*
 * Hands out idempotency keys per scope and intent text, storing each as a "fingerprint:key" record
 * in that scope's account-session string list. Calling key finds or creates a record, and settle
 * removes matching ones; submit runs key, then send, then settle.
 */
package life.lifeos.core.featurekit

import java.security.MessageDigest
import java.util.UUID
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey

/**
 * Persists the currently in-flight user intents and reuses the same idempotency
 * key for any retry whose fingerprint is unchanged. A different mutation starts
 * a fresh intent. Matching intent keys are cleared only after the send succeeds.
 */
public class IntentLedger(
    private val defaults: AccountDefaults,
    private val makeKey: () -> String = { UUID.randomUUID().toString().lowercase() },
) {
    public val accountId: String? get() = defaults.accountId

    public fun key(scope: String, intent: String): String {
        val storage = AccountKey.session("intent.$scope")
        val fingerprint = fingerprint(intent)
        val records = defaults.strings(storage).orEmpty()
        // Hex fingerprints contain no colon, so substringAfter returns the stored key.
        val existing = records.firstOrNull { it.startsWith("$fingerprint:") }
            ?.substringAfter(':')
        if (existing != null) return existing

        val created = makeKey()
        // Keeps only the newest 32 records, dropping the oldest first.
        defaults.set((records + "$fingerprint:$created").takeLast(LIMIT), storage)
        return created
    }

    public suspend fun <T> submit(
        scope: String,
        intent: String,
        send: suspend (key: String) -> T,
    ): T {
        val key = key(scope, intent)
        // If send throws, settle is skipped and the record stays, so a retry gets the same key.
        val confirmed = send(key)
        settle(scope, intent)
        return confirmed
    }

    public fun settle(scope: String, intent: String) {
        val storage = AccountKey.session("intent.$scope")
        val fingerprint = fingerprint(intent)
        val records = defaults.strings(storage) ?: return
        val remaining = records.filterNot { it.startsWith("$fingerprint:") }
        // Writes null when nothing remains, clearing the entry instead of storing an empty list.
        defaults.set(remaining.ifEmpty { null }, storage)
    }

    // The first 12 digest bytes become 24 lowercase hex characters.
    private fun fingerprint(intent: String): String =
        MessageDigest.getInstance("SHA-256").digest(intent.encodeToByteArray())
            .take(FINGERPRINT_BYTES)
            .joinToString(separator = "") { "%02x".format(it) }

    private companion object {
        const val LIMIT = 32
        const val FINGERPRINT_BYTES = 12
    }
}
