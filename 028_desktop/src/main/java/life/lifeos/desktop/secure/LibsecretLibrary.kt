package life.lifeos.desktop.secure

import com.sun.jna.Library
import com.sun.jna.Pointer
import com.sun.jna.ptr.PointerByReference

/** The libsecret password calls; the attribute varargs are name/value pairs ending in NULL. */
internal interface LibsecretLibrary : Library {
    // A null collection stores into the default collection.
    fun secret_password_store_sync(
        schema: SecretSchema,
        collection: String?,
        label: String,
        password: String,
        cancellable: Pointer?,
        error: PointerByReference,
        vararg attributes: Any?,
    ): Int

    /** Owned string on a hit, NULL on a miss. Every non-null must go through [secret_password_free]. */
    fun secret_password_lookup_sync(
        schema: SecretSchema,
        cancellable: Pointer?,
        error: PointerByReference,
        vararg attributes: Any?,
    ): Pointer?

    fun secret_password_clear_sync(
        schema: SecretSchema,
        cancellable: Pointer?,
        error: PointerByReference,
        vararg attributes: Any?,
    ): Int

    /**
     * This releases a lookup result. Libsecret calls it once per non-null result, after copying
     * the text.
     */
    fun secret_password_free(password: Pointer)
}
