@file:JvmName("WebNavigationPolicyKt")

package life.lifeos.core.webisland

import java.net.URI

import life.lifeos.core.network.Contour

/**
 * Whether [url] is an `https` URL on the grader origin [contour] pins: the same host
 * (case-insensitive), no userinfo, and either no explicit port or port 443.
 *
 * A lookalike host or an `@host` userinfo trick never passes.
 */
fun hostsWeb(contour: Contour, url: URI): Boolean =
    url.scheme.equals("https", ignoreCase = true) &&
        url.host.equals(contour.originURL.host, ignoreCase = true) &&
        (url.port == -1 || url.port == HTTPS_PORT) &&
        url.userInfo == null

private const val HTTPS_PORT = 443

/** The agent screen's path: never loaded at top level inside the island. */
internal const val SCREEN_ROOT = "/screen"
