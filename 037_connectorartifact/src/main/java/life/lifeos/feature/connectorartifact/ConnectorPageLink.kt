package life.lifeos.feature.connectorartifact

import java.net.URI

import life.lifeos.core.navigation.ChatLink
import life.lifeos.core.navigation.ConnectorRoute
import life.lifeos.core.navigation.Route

/**
 * The Connectors Page URL (`/connectors/<service>`), read through [ChatLink]'s path segments. Pure: anything
 * else, or a service id outside the allowed spelling, resolves to no route.
 */
public object ConnectorPageLink {

    public fun route(url: URI): Route? {
        val segments = ChatLink.pathSegments(url)
        // Exactly two segments, so a bare "connectors" segment or a deeper path gives null.
        if (segments.size != 2 || segments[0] != "connectors") return null
        val service = segments[1]
        return if (SERVICE.matches(service)) ConnectorRoute(service) else null
    }

    /**
     * One to 64 characters, starting with a lowercase letter or digit: "google-drive" passes, "-x"
     * and "Gmail" fail.
     */
    private val SERVICE = Regex("^[a-z0-9][a-z0-9_-]{0,63}$")
}
