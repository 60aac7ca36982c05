package life.lifeos.core.designsystem

import com.sun.jna.Native
import com.sun.jna.ptr.IntByReference
import com.sun.jna.win32.W32APIOptions
import java.util.concurrent.TimeUnit

/**
 * Read an OS accessibility preference on desktop. The OS is asked directly — Windows via a single
 * `SystemParametersInfo` read, Linux via `gsettings`. Other systems (e.g. macOS) report `false`
 * for every flag.
 */
internal object DesktopAccessibility {

    /**
     * A missing os.name becomes empty, matches no prefix and falls through to false.
     */
    private val os = System.getProperty("os.name").orEmpty().lowercase()

    /** `true` only when the OS reports that animations are disabled. */
    val animationsOff: Boolean by lazy {
        // The OS is asked once, on first access, so later changes to the setting are not seen.
        when {
            // Only an explicit off counts: a failed read (null) leaves animations treated as on.
            os.startsWith("windows") -> windowsFlag(SPI_GETCLIENTAREAANIMATION) == false
            os.startsWith("linux") ->
                gnomeFlag(schema = "org.gnome.desktop.interface", key = "enable-animations") == false
            else -> false
        }
    }

    /** `true` only when the OS reports that a screen reader is running. */
    val screenReaderOn: Boolean by lazy {
        when {
            // A failed read (null) counts as no screen reader.
            os.startsWith("windows") -> windowsFlag(SPI_GETSCREENREADER) == true
            os.startsWith("linux") ->
                gnomeFlag(schema = "org.gnome.desktop.a11y.applications", key = "screen-reader-enabled") == true
            else -> false
        }
    }

    /** The `SystemParametersInfo` actions that are read. */
    private const val SPI_GETSCREENREADER = 0x0046
    private const val SPI_GETCLIENTAREAANIMATION = 0x1042

    /** The flag for [action], or `null` when `SystemParametersInfo` fails. */
    private fun windowsFlag(action: Int): Boolean? {
        val vbool = IntByReference()
        val user32 = Native.load("user32", SystemParameters::class.java, W32APIOptions.DEFAULT_OPTIONS)
        return if (user32.SystemParametersInfo(action, 0, vbool, 0)) vbool.value != 0 else null
    }

    /** The boolean `gsettings` prints for [schema] / [key], or `null` when it cannot be read. */
    private fun gnomeFlag(schema: String, key: String): Boolean? = runCatching {
        val process = ProcessBuilder("gsettings", "get", schema, key)
            .redirectErrorStream(true)
            .start()
        // A stalled gsettings is killed after the timeout. Output other than exactly true or
        // false, including stderr text, yields null.
        if (!process.waitFor(GSETTINGS_TIMEOUT_SECONDS, TimeUnit.SECONDS)) process.destroy()
        process.inputStream.bufferedReader().readText().trim().toBooleanStrictOrNull()
    }.getOrNull()

    private const val GSETTINGS_TIMEOUT_SECONDS = 2L
}
