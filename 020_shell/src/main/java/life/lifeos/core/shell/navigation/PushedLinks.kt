/*
 * Opens an app link by asking the router for a route and pushing that route onto the navigator.
 * `false` means no route matched and nothing was pushed.
 */
package life.lifeos.core.shell.navigation

import java.net.URI
import life.lifeos.core.featurekit.OwnLinks
import life.lifeos.core.navigation.DeepLinkRouter
import life.lifeos.core.navigation.Navigator

class PushedLinks(
    private val router: DeepLinkRouter,
    private val navigator: Navigator
) : OwnLinks {
    override fun open(url: URI): Boolean {
        val route = router.route(url)
        if (route == null) {
            return false
        }
        navigator.push(route)
        return true
    }
}
