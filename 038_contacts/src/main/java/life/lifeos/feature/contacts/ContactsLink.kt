/*
 * Maps shareable URIs to contacts routes. Anything that does not reduce to the single segment
 * contacts yields null.
 */
package life.lifeos.feature.contacts

import java.net.URI
import life.lifeos.core.navigation.AddContactRoute
import life.lifeos.core.navigation.ChatLink
import life.lifeos.core.navigation.ContactsRoute
import life.lifeos.core.navigation.Route

/** Shareable contacts locations. */
public object ContactsLink {
    private val section = "contacts"

    public fun route(url: URI): Route? {
        val parts = segments(url)
        if (parts != listOf(section)) return null
        // The raw query is split on & and needs an exact invite=1 token, so ?a=2&invite=1 opens
        // the add screen but invite=10 does not.
        return if ("invite=1" in (url.rawQuery ?: "").split('&')) {
            AddContactRoute()
        } else {
            ContactsRoute
        }
    }

    private fun segments(url: URI): List<String> {
        // Empty pieces are dropped, so /contacts and /contacts/ both give one segment.
        val parts = (url.path ?: "").split('/').filter { it.isNotEmpty() }
        val host = url.host
        // Custom-scheme links carry the section in the host part.
        return if (ChatLink.isWebLink(url) || host.isNullOrEmpty()) parts else listOf(host) + parts
    }
}
