package life.lifeos.core.network

import java.net.URI
import java.util.Locale

/**
 * The server this client belongs to: its web [host] (and an optional [regionalHost]), the app's
 * own [urlScheme], and the origin every API and web URL is built on.
 *
 * The origin defaults to `https://<host>`; a caller may pin another one (a local server such as
 * `http://127.0.0.1:8080`), and nothing else changes. Without a regional host no route is
 * probed and the origin stays as given.
 */
class Contour(
    val host: String,
    val urlScheme: String,
    val regionalHost: String? = null,
    origin: String = "https://$host",
) {
    /** Every web host of this contour. */
    val hosts: Set<String> = setOfNotNull(host, regionalHost)

    /** The origin in use, `scheme://host[:port]`. */
    @Volatile
    var origin: String = origin.trimEnd('/')
        private set

    /**
     * Parsed anew from the current origin on every read.
     */
    val originURL: URI get() = URI(origin)

    /** The route attached to a regional contour, which chooses between its hosts. */
    @Volatile
    internal var networkRoute: NetworkRoute? = null

    /** Where the OAuth sign-in comes back to the app. */
    val oauthCallback: URI = URI("$urlScheme://oauth/callback")

    /** Switches the contour to [origin]. */
    fun select(origin: String) {
        this.origin = origin
    }

    /** The origin to send to: the attached route's choice, else the current origin. */
    suspend fun prepareNetwork(): String = networkRoute?.prepare()?.origin ?: origin

    /** Reports that a request to [url] failed, so the route may choose another entry. */
    fun connectionFailed(url: URI, error: ApiError) {
        // Only errors marked losesEntry are passed on to the route.
        if (!error.losesEntry) return
        originOf(url)?.let { networkRoute?.connectionFailed(it) }
    }

    /** Whether [url] points at one of this contour's origins. */
    fun isContourURL(url: URI): Boolean {
        // A URL with user info is never counted as the contour's.
        if (url.userInfo != null) return false
        val target = originOf(url) ?: return false
        return target == originOf(originURL) || hosts.any { target == "https://${it.lowercase(Locale.ROOT)}" }
    }

    /** [url] moved onto [origin], path, query and fragment kept; a foreign URL is returned as is. */
    fun routedURL(url: URI, origin: String): URI {
        if (!isContourURL(url)) return url
        // Raw path, query and fragment are used, so their percent-encoding is kept.
        return URI(
            origin.trimEnd('/') + url.rawPath.orEmpty() +
                url.rawQuery?.let { "?$it" }.orEmpty() +
                url.rawFragment?.let { "#$it" }.orEmpty(),
        )
    }

    /** `<origin>/api<path>`, with the query items percent-encoded. */
    fun apiURL(path: String, query: List<URLQueryItem> = emptyList()): URI {
        // An item with a null value is written as a bare name. Items a=null and b=1 give "a&b=1".
        val items = query.joinToString("&") { item ->
            PercentEncoding.queryItem(item.name) + (item.value?.let { "=" + PercentEncoding.queryItem(it) } ?: "")
        }
        return URI(origin + "/api" + path + if (items.isEmpty()) "" else "?$items")
    }

    /** `<origin><path>`: a page of the web app. */
    fun webURL(path: String): URI = URI(origin + path)

    /** `scheme://host[:port]`, lowercased, with the scheme's default port left out. */
    private fun originOf(url: URI): String? {
        val scheme = url.scheme?.lowercase(Locale.ROOT) ?: return null
        val host = url.host?.lowercase(Locale.ROOT) ?: return null
        val port = when {
            // -1 means the URL has no explicit port.
            url.port == -1 -> ""
            scheme == "https" && url.port == 443 -> ""
            scheme == "http" && url.port == 80 -> ""
            else -> ":${url.port}"
        }
        return "$scheme://$host$port"
    }
}
