/*
 * Decides, with no side effects, whether an offline page may navigate to or load a URL, and
 * refuses anything unparseable or with an unlisted scheme. Navigation and resource checks share
 * one containment test against the bundle root.
 */
package life.lifeos.core.webisland

import java.io.File
import java.net.URI
import java.nio.file.InvalidPathException
import java.nio.file.Path
import java.util.Locale

/** Pure offline default-deny policy shared by navigation and resources. */
internal object OfflineHTMLPolicy {

    fun decide(url: String, root: File, userActivated: Boolean): WebNavigationDecision {
        val uri = WebNavigationPolicy.parse(url) ?: return WebNavigationDecision.Block
        // The scheme is lowercased so FILE: and file: match, but about:blank is compared on the
        // raw string, so ABOUT:blank is blocked.
        return when (uri.scheme?.lowercase(Locale.ROOT)) {
            "file" -> if (isInside(uri, root)) WebNavigationDecision.AllowInside
                      else WebNavigationDecision.Block
            "about" -> if (url == "about:blank") WebNavigationDecision.AllowInside
                       else WebNavigationDecision.Block
            "http", "https", "mailto", "tel" -> if (userActivated)
                WebNavigationDecision.OpenExternally else WebNavigationDecision.Block
            else -> WebNavigationDecision.Block
        }
    }

    /** Resources do not need a user gesture. Only files inside the package
     *  root and data URLs are allowed. */
    fun allowsResource(url: String, root: File): Boolean {
        val uri = WebNavigationPolicy.parse(url) ?: return false
        return when (uri.scheme?.lowercase(Locale.ROOT)) {
            "file" -> isInside(uri, root)
            "data" -> true
            else -> false
        }
    }

    internal fun isInside(uri: URI, root: File): Boolean {
        val path = uri.path ?: return false
        return try {
            val base = root.toPath().toAbsolutePath().normalize()
            val candidate = Path.of(path).toAbsolutePath().normalize()
            // Path.startsWith compares whole name elements, so /pkg2/a is outside /pkg. Both sides
            // are normalized first, so /pkg/../etc/x becomes /etc/x and fails.
            candidate == base || candidate.startsWith(base)
        } catch (e: InvalidPathException) { false }
    }
}
