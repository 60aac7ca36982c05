package life.lifeos.desktop.secure

import com.sun.jna.Library
import com.sun.jna.Pointer

/** The glib calls that release the GError libsecret returns through its out-parameter. */
internal interface GlibLibrary : Library {
    /**
     * This takes the GError pointer itself, not the out-parameter that holds it.
     */
    fun g_error_free(error: Pointer)
}
