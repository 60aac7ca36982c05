package life.lifeos.core.webisland

import java.net.URI
import java.net.URISyntaxException
import java.util.Locale

import life.lifeos.core.network.Contour

/**
 * The URL allow-list applied to navigations the island makes: a grader-origin URL loads
 * inside the panel; an `https`, `http`, `mailto` or `tel` link elsewhere opens outside the
 * island; anything else is blocked.
 *
 * Pure and off-device testable: no WebView is needed to exercise the decisions.
 */
object WebNavigationPolicy {

    /**
     * Decide how the island must treat [url].
     *
     * - Grader-origin URLs load inside the panel, EXCEPT the agent screen (`/screen` and any
     *   child path) → [WebNavigationDecision.Block].
     * - `https`, `http`, `mailto` and `tel` links off that origin →
     *   [WebNavigationDecision.OpenExternally].
     * - `about:blank` → [WebNavigationDecision.AllowInside].
     * - Any other scheme, and a URL without a scheme → [WebNavigationDecision.Block].
     */
    fun decide(url: URI, contour: Contour): WebNavigationDecision {
        // This check must run before the scheme switch. Otherwise a grader-origin https URL would
        // fall into the "https" branch and be opened externally instead of loading inside.
        if (hostsWeb(contour, url)) {
            return if (isAgentScreen(url)) WebNavigationDecision.Block else WebNavigationDecision.AllowInside
        }

        // Kotlin's lowercase() ignores the locale, so "HTTPS" matches here. A URI without a
        // scheme, such as "/page", yields null and falls through to Block.
        return when (url.scheme?.lowercase()) {
            // An https link off the grader origin opens outside the island.
            "https" -> WebNavigationDecision.OpenExternally
            // Cleartext links off the grader origin open outside the island as well.
            "http" -> WebNavigationDecision.OpenExternally
            // `tel:`/`mailto:` are handed to the system app that owns them, leaving the island.
            "mailto", "tel" -> WebNavigationDecision.OpenExternally
            "about" -> if (url.toString() == "about:blank") WebNavigationDecision.AllowInside
                else WebNavigationDecision.Block
            // `file:`, `javascript:`, `data:`, `content:`, and every custom scheme: never.
            else -> WebNavigationDecision.Block
        }
    }

    /** [decide] over an unparsed [url]; malformed input is never routed anywhere → [WebNavigationDecision.Block]. */
    fun decide(url: String, contour: Contour): WebNavigationDecision {
        val uri = parse(url)
        return if (uri != null) decide(uri, contour) else WebNavigationDecision.Block
    }

    /**
     * Decide whether [url] may load inside the panel as a frame.
     *
     * The grader origin is always allowed, including its `/screen` path, which [decide] refuses
     * at top level. Any other target loads inside unless [decide] blocks it; malformed input is
     * blocked.
     */
    fun decideFrame(url: String, contour: Contour): WebNavigationDecision {
        val uri = parse(url) ?: return WebNavigationDecision.Block
        if (hostsWeb(contour, uri)) return WebNavigationDecision.AllowInside
        // For frames, only Block is kept. An off-origin https link that would open externally at
        // top level loads inside as a frame.
        return when (decide(uri, contour)) {
            WebNavigationDecision.Block -> WebNavigationDecision.Block
            else -> WebNavigationDecision.AllowInside
        }
    }

    /**
     * Whether [url] targets the agent screen (the `/screen` path).
     * Matched on the NORMALIZED path (a traversal spelling cannot slip past the literal) and
     * covering child paths (`/screen/...`).
     */
    internal fun isAgentScreen(url: URI): Boolean {
        // normalize() collapses dot segments, so "/a/../screen" matches. An opaque URI such as
        // "mailto:x" has a null path, which becomes "" and does not match.
        val path = url.normalize().path ?: ""
        // The trailing slash keeps sibling paths like "/screenshots" from counting as the agent
        // screen.
        return path == SCREEN_ROOT || path.startsWith("$SCREEN_ROOT/")
    }

    /**
     * Only URISyntaxException is turned into null. Input such as "a b" (an unescaped space) makes
     * decide and decideFrame return Block.
     */
    internal fun parse(url: String): URI? = try {
        URI(url)
    } catch (e: URISyntaxException) {
        null
    }
}
