/*
 * Turns a chat URI into a ConversationRoute: route splits the path, requires a chats or rooms
 * section followed by one room id, then reads the message and thread query values.
 */
package life.lifeos.core.navigation

import java.net.URI
import java.net.URLDecoder

object ChatLink {
    private val webSchemes = setOf("http", "https")
    private val sections = setOf("chats", "rooms")

    fun route(url: URI): ConversationRoute? {
        val segments = pathSegments(url)
        if (segments.size != 2 || segments[0] !in sections || segments[1].isEmpty()) return null
        val query = queryItems(url)
        return ConversationRoute(
            roomId = segments[1],
            focusMessageId = routeValue(query, "message"),
            threadRootId = routeValue(query, "thread"),
        )
    }

    fun isWebLink(url: URI): Boolean {
        return url.scheme?.lowercase() in webSchemes
    }

    fun pathSegments(url: URI): List<String> {
        val path = (url.path ?: "").split('/').filter { it.isNotEmpty() }
        if (isWebLink(url)) return path
        val host = url.host
        return if (host.isNullOrEmpty()) path else listOf(host) + path
    }

    private fun queryItems(url: URI): List<Pair<String, String>> {
        return (url.rawQuery ?: "")
            .split('&')
            .filter { it.isNotEmpty() }
            .map { item ->
                decode(item.substringBefore('=')) to decode(item.substringAfter('=', ""))
            }
    }

    // Literal '+' is kept as a plus sign rather than decoded to a space.
    private fun decode(value: String): String {
        return URLDecoder.decode(value.replace("+", "%2B"), Charsets.UTF_8.name())
    }

    private fun routeValue(query: List<Pair<String, String>>, name: String): String? {
        // The first matching key wins, and an empty value becomes null.
        return query.firstOrNull { it.first == name }?.second?.takeIf { it.isNotEmpty() }
    }
}
