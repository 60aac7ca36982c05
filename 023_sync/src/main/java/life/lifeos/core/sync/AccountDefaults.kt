/*
 * Stores per-account settings in a shared key-value store under keys of the form
 * "lifeos.<lifetime>.<host>.<account>.<name>", with the host and account id percent-encoded. begin
 * must be called before any read or write; while no account is set, reads return null and writes
 * are logged and dropped. end deletes every stored key under the current account's session prefix,
 * leaving account-lifetime keys in place. Lists are stored as JSON and byte arrays as Base64
 * strings, and a value that fails to decode is logged and read as null.
 */
package life.lifeos.core.sync

import java.util.Base64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import life.lifeos.core.observability.Logger

class AccountDefaults(
    private val host: String,
    private val logger: Logger,
    private val defaults: KeyValueStore,
) {
    /**
     * Marked volatile so that a begin or end on one thread is seen by readers on another; only
     * begin and end can change it.
     */
    @Volatile
    var accountId: String? = null
        private set

    fun begin(accountId: String) {
        this.accountId = accountId
    }

    fun end() {
        // With no active account there is nothing to clear, so end does nothing.
        val accountId = accountId ?: return
        val prefix = prefix(AccountKey.Lifetime.Session, host, accountId)
        // Only session keys match this prefix; "lifeos.account..." entries for the same account
        // are kept.
        val stale = defaults.keys().filter { it.startsWith(prefix) }
        stale.forEach { defaults.setString(it, null) }
        this.accountId = null
        logger.info("account_session_storage_cleared", mapOf("keys" to stale.size.toString()))
    }

    fun string(key: AccountKey): String? = storageKey(key)?.let(defaults::string)

    fun strings(key: AccountKey): List<String>? =
        string(key)?.let { stored ->
            try { Json.decodeFromString(stringList, stored) } catch (_: SerializationException) {
                // A stored value that is not a JSON string array is treated the same as a missing
                // one.
                logger.warning("account_storage_unreadable", mapOf("key" to key.name)); null
            }
        }

    fun bytes(key: AccountKey): ByteArray? =
        string(key)?.let { stored ->
            try { Base64.getDecoder().decode(stored) } catch (_: IllegalArgumentException) {
                logger.warning("account_storage_unreadable", mapOf("key" to key.name)); null
            }
        }

    fun set(value: String?, key: AccountKey) = store(value, key)

    fun set(value: List<String>?, key: AccountKey) = store(value?.let { Json.encodeToString(stringList, it) }, key)

    fun set(value: ByteArray?, key: AccountKey) = store(value?.let { encoded ->
        Base64.getEncoder().encodeToString(encoded)
    }, key)

    private fun store(value: String?, key: AccountKey) {
        val storageKey = storageKey(key)
        if (storageKey == null) {
            logger.warning("account_storage_without_account", mapOf("key" to key.name))
            return
        }
        defaults.setString(storageKey, value)
    }

    /**
     * Returns null when no account is active; for example, session key "token" with host "h" and
     * account "a" becomes "lifeos.session.h.a.token".
     */
    private fun storageKey(key: AccountKey) = accountId?.let { prefix(key.lifetime, host, it) + key.name }

    private companion object {
        val stringList: KSerializer<List<String>> = ListSerializer(String.serializer())
        const val hex = "0123456789ABCDEF"

        /**
         * The trailing dot stops account "a" from matching the keys of account "ab".
         */
        fun prefix(lifetime: AccountKey.Lifetime, host: String, accountId: String) =
            "lifeos.${lifetime.rawValue}.${component(host)}.${component(accountId)}."

        /** Letters, digits, '-' and '_' stay as they are; everything else is percent-encoded as UTF-8. */
        fun component(value: String) = buildString {
            value.codePoints().forEach { code ->
                if (Character.isLetterOrDigit(code) || code == '-'.code || code == '_'.code) appendCodePoint(code)
                else String(Character.toChars(code)).encodeToByteArray().forEach {
                    // Masking turns the signed byte into 0..255 so that shr 4 gives the high
                    // nibble; '.' (0x2E) becomes "%2E", so dots inside a host or id never look
                    // like separators.
                    val byte = it.toInt() and 0xff
                    append('%').append(hex[byte shr 4]).append(hex[byte and 0xf])
                }
            }
        }
    }
}
