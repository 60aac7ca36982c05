package life.lifeos.core.shell.navigation

import java.net.URI
import life.lifeos.core.featurekit.connectors.ConnectorLinks
import life.lifeos.core.featurekit.connectors.ConnectorReturnLink
import life.lifeos.core.navigation.ChatLink
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.DeepLinkRouter
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.telegram.TelegramPeer

/**
 * Single entry point for incoming URLs: OAuth and connector returns, owned deep links and
 * room ids are all resolved here into a [LinkOutcome].
 */
class IncomingLinks(
    private val owner: LinkOwner,
    private val returns: OAuthReturns,
    private val router: DeepLinkRouter,
    private val navigator: Navigator,
) {
    /** True for a URL in the app's own scheme whose host is an OAuth or connector return. */
    fun carriesOAuthReturn(url: URI): Boolean = url.ownScheme() &&
        (url.host == OAUTH_HOST || url.host == "connector")

    /**
     * Open [url]. A link the router has no screen for is reported as [LinkOutcome.Missing] with
     * its address, so the UI can say what was requested.
     */
    fun handle(url: URI): LinkOutcome {
        // Checked before carriesOAuthReturn, which also accepts the "connector" host; in the other
        // order, connector returns would be handed to the sign-in flow.
        if (url.ownScheme() && url.host == "connector") return connectorReturn(url)
        // From here, only own-scheme URLs with the oauth host match, since connector returns were
        // taken above.
        if (carriesOAuthReturn(url)) {
            return if (returns.signIn.deliver(url)) {
                LinkOutcome.OAuthCallback
            } else {
                // No sign-in flow took the return; report it instead of dropping it silently.
                LinkOutcome.OAuthCallbackHeld
            }
        }

        // Foreign links stop here, so the router only ever sees owned URLs.
        if (!owner.owns(url)) return LinkOutcome.Unhandled

        // An owned link with no route keeps its written address rather than failing.
        val route = router.route(url) ?: return LinkOutcome.Missing(url.address())
        navigator.show(route, RoutePresentation.Primary)
        return LinkOutcome.Opened(route)
    }

    /**
     * How a deep link is written down when it cannot be followed: host and path for web links,
     * scheme, authority and path otherwise.
     */
    private fun URI.address(): String = if (ChatLink.isWebLink(this)) {
        "$host${path.orEmpty()}"
    } else {
        "$scheme://${authority.orEmpty()}${path.orEmpty()}"
    }

    /**
     * Open the chat for a room id. `telegram-` ids open the Telegram chat of that peer; a blank id
     * or a Telegram id that does not name an account peer is unhandled.
     */
    fun openRoom(roomId: String, accountId: String? = null, topicId: Long? = null): LinkOutcome {
        if (roomId.isBlank()) return LinkOutcome.Unhandled
        val route = routeOf(roomId, accountId, topicId) ?: return LinkOutcome.Unhandled
        navigator.show(route, RoutePresentation.Primary)
        return LinkOutcome.Opened(route)
    }

    private fun routeOf(roomId: String, accountId: String?, topicId: Long?): Route? {
        // Any id without the telegram- prefix is taken as a conversation id unchanged.
        if (!roomId.startsWith("telegram-")) return ConversationRoute(roomId)
        // Peer kinds other than Account give null, which openRoom reports as Unhandled.
        val peer = TelegramPeer.fromAddress(roomId) as? TelegramPeer.Account ?: return null
        // Only positive topic ids name a topic.
        return TelegramChatRoute(peer.key, accountId = accountId, topicId = topicId?.takeIf { it > 0 })
    }

    /**
     * Compared ignoring case; a URI with no scheme never matches.
     */
    private fun URI.ownScheme(): Boolean = scheme.equals(owner.urlScheme, ignoreCase = true)

    private fun connectorReturn(url: URI): LinkOutcome =
        when (val parsed = ConnectorLinks.parse(url.toString(), owner.urlScheme)) {
            is ConnectorReturnLink.Rejected -> LinkOutcome.ConnectorReturnDropped(parsed.reason)
            is ConnectorReturnLink.Returned ->
                if (returns.connector(parsed.value)) {
                    LinkOutcome.ConnectorReturned
                } else {
                    LinkOutcome.ConnectorReturnUnclaimed
                }
        }

    private companion object {
        const val OAUTH_HOST = "oauth"
    }
}
