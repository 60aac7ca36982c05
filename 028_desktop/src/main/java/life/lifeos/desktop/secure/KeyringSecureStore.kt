package life.lifeos.desktop.secure

import java.util.Base64

import life.lifeos.core.observability.Logger
import life.lifeos.core.session.SecureStore

/**
 * A [SecureStore] in the OS keyring (Linux Secret Service): each value is a password entry on the
 * attributes `(application, store=<alias>, key=<key>)`.
 *
 * The stored value travels as Base64 text, because the [SecretService] seam speaks strings; a
 * value that is not Base64 is reported rather than read as garbage.
 *
 * @property service the secret service the keyring is reached through.
 * @property application names the application on every entry.
 * @property alias separates this store's entries from those of other stores.
 * @property logger records a [read] that finds a stored value it cannot decode.
 */
internal class KeyringSecureStore(
    private val service: SecretService,
    private val application: KeyringApplication,
    private val alias: String,
    private val logger: Logger,
) : SecureStore {
    override fun read(key: String): ByteArray? {
        // A read matches all three attributes exactly. A service failure propagates as thrown.
        val stored = service.lookup(attributes(key)) ?: return null
        return try {
            Base64.getDecoder().decode(stored)
        } catch (rejected: IllegalArgumentException) {
            // An entry this store did not write sits on its attributes; it is reported as missing.
            logger.warning(
                name = "secure_store_unreadable",
                fields = mapOf("store" to alias, "key" to key, "reason" to "not_base64"),
            )
            null
        }
    }

    override fun write(
        key: String,
        value: ByteArray,
    ) {
        // The label is display text only. Lookup, store and clear address the entry by its
        // attributes.
        val label = "${application.displayName} — $alias"
        service.store(label, attributes(key), Base64.getEncoder().encodeToString(value))
    }

    override fun delete(key: String) {
        // This removes whatever entry matches these three attributes. An absent entry reaches the
        // service unchanged.
        service.clear(attributes(key))
    }

    // Exactly this set of attributes addresses one value.
    private fun attributes(key: String): Map<String, String> =
        mapOf(ATTRIBUTE_APPLICATION to application.id, ATTRIBUTE_STORE to alias, ATTRIBUTE_KEY to key)

    /**
     * Libsecret builds its schema from these names, so renaming one leaves already stored entries
     * unreachable under the new name.
     */
    companion object {
        const val ATTRIBUTE_APPLICATION = "application"
        const val ATTRIBUTE_STORE = "store"
        const val ATTRIBUTE_KEY = "key"
    }
}
