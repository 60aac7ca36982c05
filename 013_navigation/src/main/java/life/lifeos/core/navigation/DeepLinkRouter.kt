/*
 * Collects owner-tagged route handlers and missing-screen checks. route returns the first non-null
 * Route in registration order, and lacksScreen is true when any registered check matches the URI.
 */
package life.lifeos.core.navigation

import java.net.URI

class DeepLinkRouter {
    private val handlers = mutableListOf<Pair<String, (URI) -> Route?>>()
    private val absences = mutableListOf<Pair<String, (URI) -> Boolean>>()

    fun register(owner: String, handler: (URI) -> Route?) {
        handlers += owner to handler
    }

    fun registerMissing(owner: String, check: (URI) -> Boolean) {
        absences += owner to check
    }

    fun route(url: URI): Route? {
        // Owner tags are ignored when routing.
        for ((_, handler) in handlers) handler(url)?.let { return it }
        return null
    }

    fun lacksScreen(url: URI): Boolean {
        return absences.any { (_, check) -> check(url) }
    }
}
