/*
 * Turns connector URLs into typed values. launch resolves an authorization address and pulls out
 * its state. parse checks a return link's scheme, host and state before exposing code, error and
 * iss. Both read the query through parameters, which splits and URL-decodes it by hand.
 */
package life.lifeos.core.featurekit.connectors

import java.net.URI
import java.net.URLDecoder

/** Reads connector links: the authorization launch, and the return on the app's scheme. */
object ConnectorLinks {
    /** The host of a connector return: `<scheme>://connector?state=…`. */
    const val RETURN_HOST = "connector"

    /**
     * The launch for an authorization [url], resolved against [origin] when relative; null when
     * it is not a web address or carries no `state`. A malformed address throws.
     */
    fun launch(url: String, origin: String): ConnectorLaunch? {
        // A relative url takes its scheme and host from origin; an absolute one is left as it is.
        val resolved = URI(origin).resolve(URI(url))
        // The scheme is null for a bare path and is then refused; lowercasing lets an upper-case
        // HTTPS through.
        if (resolved.scheme?.lowercase() !in setOf("https", "http")) return null
        val state = parameters(resolved)["state"]?.takeIf { it.isNotBlank() } ?: return null
        return ConnectorLaunch(launchUrl = resolved.toString(), state = state)
    }

    /** Decodes a connector return link on [scheme]. */
    fun parse(url: String, scheme: String): ConnectorReturnLink {
        val uri = try {
            URI(url)
        } catch (malformed: java.net.URISyntaxException) {
            return ConnectorReturnLink.Rejected("malformed")
        }
        // The scheme comparison ignores case, but the host must equal connector exactly.
        if (!uri.scheme.equals(scheme, ignoreCase = true)) return ConnectorReturnLink.Rejected("scheme")
        if (uri.host != RETURN_HOST) return ConnectorReturnLink.Rejected("host")
        val query = parameters(uri)
        // A blank state counts as missing.
        val state = query["state"]?.takeIf { it.isNotBlank() } ?: return ConnectorReturnLink.Rejected("state_missing")
        return ConnectorReturnLink.Returned(
            ConnectorReturn(state = state, code = query["code"], error = query["error"], iss = query["iss"]),
        )
    }

    /** The query parameters; a repeated one keeps its first value. */
    private fun parameters(uri: URI): Map<String, String> =
        (uri.rawQuery ?: "").split('&').filter(String::isNotEmpty)
            .map { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
            .reversed().toMap()

    private fun decode(value: String): String = URLDecoder.decode(value, "UTF-8")
}
