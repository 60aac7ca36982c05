package life.lifeos.core.navigation

import java.net.URI

/** Matches a query-free URL whose path is exactly the given section. */
class PageLink(
    private val section: String,
    private val route: Route
) : (URI) -> Route? {
    override fun invoke(url: URI): Route? {
        // A URL with any query part never matches, whatever its path.
        if (url.rawQuery != null) return null
        // The route is returned only when the segments equal [section].
        return route.takeIf { ChatLink.pathSegments(url) == listOf(section) }
    }
}
