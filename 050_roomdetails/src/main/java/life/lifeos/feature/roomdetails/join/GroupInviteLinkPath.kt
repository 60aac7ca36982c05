package life.lifeos.feature.roomdetails.join

import java.net.URI

/**
 * Extracts the invite token from `<scheme>://join/<token>` or a web link path
 * `/join/<token>`.  Returns null unless the token matches the expected format.
 */
internal object GroupInviteLinkPath {
    private val token = Regex(
        "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.[A-Za-z0-9_-]{43}",
    )
    private val webSchemes = setOf("http", "https")
    private val section = "/join/".trim('/')

    fun token(url: URI): String? {
        val segments = buildList {
            addAll((url.path ?: "").split('/').filter(String::isNotEmpty))
            val host = url.host
            // Non-web links carry "join" as host, so it is prepended: host "join" plus path
            // "/<token>" gives [join, <token>].
            if (url.scheme?.lowercase() !in webSchemes && !host.isNullOrEmpty()) {
                add(0, host)
            }
        }
        // Any extra or missing segment rejects the link.
        if (segments.size != 2 || segments[0] != section) return null
        return segments[1].takeIf(token::matches)
    }
}
