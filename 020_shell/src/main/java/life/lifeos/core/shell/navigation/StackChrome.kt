/*
 * Maps a route stack to entries, giving the section chrome only to the first route when it equals
 * sectionRoot.
 */
package life.lifeos.core.shell.navigation

import life.lifeos.core.featurekit.ScreenChrome
import life.lifeos.core.navigation.Route

data class StackChrome(
    val path: ScreenChrome,
    val sectionRoot: Route? = null,
    val section: ScreenChrome = path,
) {
    fun entries(routes: List<Route>): List<StackEntry> =
        routes.mapIndexed { index, route ->
            val root = index == 0 && route == sectionRoot
            StackEntry(route, if (root) section else path, sectionRoot = root)
        }
}
