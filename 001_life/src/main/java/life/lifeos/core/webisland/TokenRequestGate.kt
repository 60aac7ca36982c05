package life.lifeos.core.webisland

import java.net.URI
import java.util.Locale
import life.lifeos.core.network.Contour

/**
 * Which guest origins the shell will mint a `web_session` token for. A page in a sub-frame,
 * from an origin outside the contour, or whose current page no longer matches the origin,
 * gets none.
 */
object TokenRequestGate {

    /**
     * @return null if a token may be minted for this request, otherwise the reason it may
     *     not, suitable for the log line. The reason never includes the origin itself.
     */
    fun refusal(contour: Contour, source: TokenRequestSource): String? {
        // Checked before any parsing, so a sub-frame is refused even when its origin is malformed.
        if (!source.mainFrame) return "subframe"
        val frame = WebNavigationPolicy.parse(source.origin) ?: return "malformed_origin"
        val origin = frame.originOf() ?: return "malformed_origin"
        if (!contour.isContourURL(frame)) return "foreign_origin"
        val page = source.page?.let(WebNavigationPolicy::parse) ?: return "no_page"
        if (page.originOf() != origin) return "page_moved"
        if (WebNavigationPolicy.isAgentScreen(page)) return "agent_screen"
        return null
    }

    /** `https://host[:port]` with the default port elided and the host lowercased, or null if unusable. */
    private fun URI.originOf(): String? {
        if (!scheme.equals("https", ignoreCase = true)) return null
        if (host.isNullOrEmpty() || userInfo != null) return null
        // -1 means no port was given; it and 443 both drop out, so one host yields one origin
        // string.
        val effectivePort = if (port == HTTPS_PORT || port == -1) "" else ":$port"
        return "https://${host.lowercase(Locale.ROOT)}$effectivePort"
    }

    private const val HTTPS_PORT = 443
}
