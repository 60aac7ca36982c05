package life.lifeos.core.webisland

import java.net.URI
import java.util.Locale
import kotlin.ConsistentCopyVisibility

private const val HTTPS_PORT = 443

// An outward destination. It must parse, its scheme is `https`, it names no user information,
// its port is absent or 443, and it names a non-empty host that is a name, not an address
// literal.
@ConsistentCopyVisibility
data class ExternalLink private constructor(val url: String, val host: String) {
    companion object {
        fun of(raw: String): ExternalLink? {
            // Surrounding whitespace is trimmed before parsing, so padded input is accepted.
            val uri = WebNavigationPolicy.parse(raw.trim()) ?: return null
            if (!"https".equals(uri.scheme, ignoreCase = true)) return null
            if (uri.rawUserInfo != null) return null
            if (uri.port != -1 && uri.port != HTTPS_PORT) return null
            // Locale.ROOT keeps the default locale's case rules from altering the host.
            val host = uri.host?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() && !isAddressLiteral(it) }
                ?: return null
            return ExternalLink(normalized(uri, host), host)
        }

        // Rebuilds the destination from parsed parts so the host is the validated lowercase
        // form; user info and port are dropped.
        private fun normalized(uri: URI, host: String): String = buildString {
            append("https://").append(host)
            append(uri.rawPath.orEmpty().ifEmpty { "/" })
            uri.rawQuery?.let { append('?').append(it) }
            uri.rawFragment?.let { append('#').append(it) }
        }

        // True when the host would be used as an address rather than resolved as a name:
        // a bracketed IPv6 literal, or a final label that is all digits or starts with "0x".
        private fun isAddressLiteral(host: String): Boolean {
            if (host.startsWith('[')) return true
            // Trailing dots are ignored, so "a.1." is judged by its "1" label.
            val label = host.trimEnd('.').substringAfterLast('.')
            return label.isNotEmpty() && (label.all(Char::isDigit) || label.startsWith("0x"))
        }
    }
}
