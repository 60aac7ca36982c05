package life.lifeos.feature.organizations.rules

import java.net.URI
import java.net.URLDecoder
import java.util.Locale

/**
 * Extracts an organization invitation token from login invitation URLs.
 */
object OrganizationInvitationLink {
    const val PARAMETER = "organizationInvite"
    const val MAXIMUM_LENGTH = 128

    private val webSchemes = setOf("http", "https")
    private val alphabet = Regex("[A-Za-z0-9._-]+")
    private const val SECTION = "login"

    fun token(url: URI): String? {
        // The path must be exactly "login". For a custom scheme, host "login" with no path
        // matches, while "/login/extra" does not.
        if (segments(url) != listOf(SECTION)) {
            return null
        }
        val token = parameter(url, PARAMETER) ?: return null
        return token.takeIf(::isWellFormed)
    }

    /**
     * Requires exactly one '.' with text on both sides, e.g. "ab.cd" passes while "ab.", ".cd" and
     * "a.b.c" fail.
     */
    internal fun isWellFormed(token: String): Boolean {
        val parts = token.split('.')
        return token.length <= MAXIMUM_LENGTH &&
            parts.size == 2 &&
            parts.all { it.isNotEmpty() } &&
            alphabet.matches(token)
    }

    // For non-web schemes the host is treated as the first path segment.
    private fun segments(url: URI): List<String> {
        val path = url.path.orEmpty().split('/').filter { it.isNotEmpty() }
        val host = url.host
        if (url.scheme?.lowercase(Locale.ROOT) in webSchemes || host.isNullOrEmpty()) {
            return path
        }
        return listOf(host) + path
    }

    /**
     * The first matching key wins. A key without '=' yields an empty value, which isWellFormed
     * rejects.
     */
    private fun parameter(url: URI, name: String): String? =
        url.rawQuery.orEmpty()
            .split('&')
            .firstOrNull { decode(it.substringBefore('=')) == name }
            ?.substringAfter('=', "")
            ?.let(::decode)

    // A literal '+' is kept as '+' instead of being decoded to a space.
    private fun decode(value: String): String =
        URLDecoder.decode(value.replace("+", "%2B"), Charsets.UTF_8.name())
}
