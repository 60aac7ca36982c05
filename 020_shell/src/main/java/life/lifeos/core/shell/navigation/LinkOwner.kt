package life.lifeos.core.shell.navigation

import java.net.URI
import life.lifeos.core.navigation.ChatLink

/**
 * What this app is allowed to open: links in its own [urlScheme], and web links on one of
 * [webHosts].
 */
data class LinkOwner(
    val urlScheme: String,
    val webHost: String,
    val webHosts: Set<String> = setOf(webHost),
) {
    /** Whether [url] names the app itself, by its own scheme or by a web host it opens from. */
    fun owns(url: URI): Boolean = if (ChatLink.isWebLink(url)) {
        // A null host never matches, and a URL carrying user info is refused even on an owned
        // host.
        webHosts.any { url.host.equals(it, ignoreCase = true) } &&
            url.userInfo == null &&
            // Default or HTTPS port only.
            (url.port == -1 || url.port == 443)
    } else {
        // Under the app scheme, any host or path is accepted.
        url.scheme.equals(urlScheme, ignoreCase = true)
    }
}
