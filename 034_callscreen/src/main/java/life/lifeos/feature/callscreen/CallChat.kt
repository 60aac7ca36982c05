package life.lifeos.feature.callscreen

import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.RoutePresentation

/** Opens the conversation of a call, unless it is already the route being shown. */
internal object CallChat {
    /** Minimises the call screen, then opens the conversation unless it is the primary route. */
    fun open(minimize: () -> Unit, navigator: Navigator?, roomId: String) {
        // Minimises even when the conversation is already primary or there is no navigator.
        minimize()
        val chat = navigator?.primaryRoute as? ConversationRoute
        if (chat?.roomId != roomId) navigator?.open(ConversationRoute(roomId), RoutePresentation.Primary)
    }

    /** Opens the conversation unless it is already the top route. */
    fun reveal(navigator: Navigator?, roomId: String) {
        // Checks the top route, unlike open, which checks the primary route.
        val chat = navigator?.topRoute as? ConversationRoute
        if (chat?.roomId != roomId) navigator?.open(ConversationRoute(roomId), RoutePresentation.Primary)
    }
}
