/*
 * Opens addresses and files in the system's own handler. Desktop is tried first, and xdg-open is
 * used on Linux when Desktop declines. Any IOException, SecurityException or
 * UnsupportedOperationException is turned into false.
 */
package life.lifeos.core.webisland

import java.awt.Desktop
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException

object SystemLinks {
    /** True when the user's system accepted the address. */
    fun open(url: String): Boolean {
        // A malformed address returns false before any handler is tried.
        val uri = try {
            URI(url)
        } catch (_: URISyntaxException) {
            return false
        }
        return attempt {
            // xdg-open is only tried when Desktop reports it can't handle the address.
            if (!openWithDesktop(uri) && !openWithXdg(uri.toString())) return@attempt false
            true
        }
    }

    fun openFile(file: File): Boolean = attempt {
        if (!openFileWithDesktop(file) && !openWithXdg(file.path)) return@attempt false
        true
    }

    private fun attempt(action: () -> Boolean): Boolean =
        try {
            action()
        } catch (_: IOException) {
            false
        } catch (_: SecurityException) {
            false
        } catch (_: UnsupportedOperationException) {
            false
        }

    private fun openWithDesktop(uri: URI): Boolean {
        if (!Desktop.isDesktopSupported()) return false
        val desktop = Desktop.getDesktop()
        // mailto addresses go to the mail client and every other scheme goes to the browser. An
        // address with no scheme is browsed.
        val mail = uri.scheme.equals("mailto", ignoreCase = true)
        if (!desktop.isSupported(if (mail) Desktop.Action.MAIL else Desktop.Action.BROWSE)) return false
        if (mail) desktop.mail(uri) else desktop.browse(uri)
        return true
    }

    private fun openFileWithDesktop(file: File): Boolean {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) return false
        Desktop.getDesktop().open(file)
        return true
    }

    private fun openWithXdg(target: String): Boolean {
        // A missing os.name is treated as not Linux.
        if (!(System.getProperty("os.name") ?: "").startsWith("Linux")) return false
        // True only means the process started, not that the target opened. Its merged output is
        // never read.
        ProcessBuilder("xdg-open", target).redirectErrorStream(true).start()
        return true
    }
}
