package life.lifeos.core.webisland

import java.io.File
import java.net.URI

/** A local site rooted at its `index.html`, addressed by a https URL on the `offline.lifeos.invalid` host. */
class OfflineSite internal constructor(
    private val bundle: OfflineBundle,
    val appearance: HtmlAppearance? = null,
) {
    /** The https URL the site opens at. */
    val startUrl: String = "$ORIGIN/" + bundle.index.relativeTo(bundle.root).invariantSeparatorsPath

    /** The file a request resolves to, or null when it is not this site or escapes the staged
     * directory. */
    fun fileOf(url: String): File? {
        // An unparseable URL is never this site's.
        val uri = WebNavigationPolicy.parse(url) ?: return null
        // Scheme and host must both match, so plain http on this host never maps to a file.
        if (!uri.scheme.equals("https", ignoreCase = true) || !uri.host.equals(HOST, ignoreCase = true)) {
            return null
        }
        // Dropping the leading slash keeps the path relative: "/css/a.css" resolves to
        // root/css/a.css.
        val file = File(bundle.root, uri.path.orEmpty().trimStart('/'))
        // File keeps ".." segments as written, so this check is what rejects paths that climb out
        // of the root.
        return file.takeIf { OfflineHTMLPolicy.isInside(it.toURI(), bundle.root) }
    }

    /** The bytes to serve: the file's own, with the active appearance applied to HTML pages. */
    fun content(file: File): ByteArray {
        // Non-HTML files, or any file when no appearance is set, are served byte for byte.
        val look = appearance?.takeIf { HtmlFrameSite.mimeOf(file.name) == "text/html" }
            ?: return file.readBytes()
        return look.applied(file.readText()).encodeToByteArray()
    }

    /**
     * The navigation verdict for one request. A URL that resolves to a file of this site is decided
     * by that file's `file://` URL, any other URL on this host is blocked, and everything else goes
     * to the offline policy as is.
     */
    fun navigation(url: String, userGesture: Boolean): WebNavigationDecision {
        val local = fileOf(url)
        return when {
            local != null -> OfflineHTMLPolicy.decide(local.toURI().toString(), bundle.root, userGesture)
            // Own-host URLs with no file (wrong scheme, missing or outside root) are blocked
            // rather than judged.
            isOwnOrigin(url) -> WebNavigationDecision.Block
            else -> OfflineHTMLPolicy.decide(url, bundle.root, userGesture)
        }
    }

    /**
     * A null parse gives a null host, which equals nothing, so it counts as foreign.
     */
    private fun isOwnOrigin(url: String): Boolean =
        WebNavigationPolicy.parse(url)?.host.equals(HOST, ignoreCase = true)

    companion object {
        const val HOST = "offline.lifeos.invalid"
        const val ORIGIN = "https://$HOST"

        /** What an offline window may fetch: only the site itself, and no scripts, frames or forms. */
        const val POLICY =
            "default-src 'none'; img-src 'self' data:; style-src 'self' 'unsafe-inline'; " +
                "font-src 'self' data:; media-src 'self'; script-src 'none'; " +
                "frame-src 'none'; " +
                "form-action 'none'; base-uri 'none'"
    }
}
