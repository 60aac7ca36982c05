package life.lifeos.desktop.secure

import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.ptr.PointerByReference

/**
 * [SecretService] on libsecret, reached through JNA.
 *
 * `g_error_free` runs on every error the calls report, so a failed call leaks no GError.
 *
 * @param schemaName the schema name every entry is stored under.
 */
internal class Libsecret private constructor(
    private val secret: LibsecretLibrary,
    private val glib: GlibLibrary,
    schemaName: String,
) : SecretService {
    companion object {
        /** Loads libsecret and glib; a missing library surfaces as [UnsatisfiedLinkError]. */
        fun load(schemaName: String): Libsecret =
            Libsecret(
                Native.load("secret-1", LibsecretLibrary::class.java),
                Native.load("glib-2.0", GlibLibrary::class.java),
                schemaName,
            )

        // `GError` is `{ guint32 domain; gint code; gchar *message; }`: the message sits after
        // two four-byte fields.
        private const val GERROR_MESSAGE_OFFSET = 8L
    }

    /**
     * The three attribute names fill the first three schema slots and match the names
     * KeyringSecureStore addresses entries by.
     */
    private val schema = SecretSchema().apply {
        name = schemaName
        listOf(
            KeyringSecureStore.ATTRIBUTE_APPLICATION,
            KeyringSecureStore.ATTRIBUTE_STORE,
            KeyringSecureStore.ATTRIBUTE_KEY,
        ).forEachIndexed { index, attribute -> attributes[index].name = attribute }
        // Copies the fields into native memory before the schema is handed to libsecret.
        write()
    }

    /**
     * One native call runs at a time per instance, so every store sharing this service is
     * serialized.
     */
    @Synchronized
    override fun lookup(attributes: Map<String, String>): String? {
        val error = PointerByReference()
        val found = secret.secret_password_lookup_sync(schema, null, error, *terminated(attributes))
        // The error is checked before the result, so a failed lookup reports its GError instead of
        // looking like a miss.
        raise(error, "lookup")
        val password = found ?: return null
        return try {
            // The text is copied into a Java string before the native buffer is freed, and the
            // finally frees it even if decoding throws.
            password.getString(0, "UTF-8")
        } finally {
            secret.secret_password_free(password)
        }
    }

    @Synchronized
    override fun store(
        label: String,
        attributes: Map<String, String>,
        secret: String,
    ) {
        val error = PointerByReference()
        // A null collection stores into the default one; no cancellable is passed.
        val stored = this.secret.secret_password_store_sync(
            schema,
            null,
            label,
            secret,
            null,
            error,
            *terminated(attributes),
        )
        raise(error, "store")
        // A nonzero return means stored. A zero with no GError is still treated as refused.
        if (stored != 0) return
        throw SecretServiceException("store_refused")
    }

    @Synchronized
    override fun clear(attributes: Map<String, String>) {
        val error = PointerByReference()
        // The return value is ignored and only a set GError fails the call, so clearing an absent
        // entry does not throw.
        secret.secret_password_clear_sync(schema, null, error, *terminated(attributes))
        raise(error, "clear")
    }

    // Flattens the attributes into name/value varargs, terminated by NULL as libsecret expects.
    private fun terminated(attributes: Map<String, String>): Array<Any?> =
        (attributes.flatMap { (key, value) -> listOf(key, value) } + listOf<Any?>(null)).toTypedArray()

    // A set error out-parameter is read, freed and turned into a SecretServiceException.
    private fun raise(error: PointerByReference, operation: String) {
        val failure = error.value ?: return
        // The message is copied out before g_error_free, and a null message pointer becomes an
        // empty text.
        val message = failure.getPointer(GERROR_MESSAGE_OFFSET)?.getString(0, "UTF-8") ?: ""
        glib.g_error_free(failure)
        throw SecretServiceException("${operation}_failed: $message")
    }
}
