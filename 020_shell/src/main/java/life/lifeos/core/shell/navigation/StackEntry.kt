/*
 * Pairs one stack route with its chrome and whether it is the section root.
 */
package life.lifeos.core.shell.navigation

import life.lifeos.core.featurekit.ScreenChrome
import life.lifeos.core.navigation.Route

data class StackEntry(
    val route: Route,
    val chrome: ScreenChrome,
    val sectionRoot: Boolean = false,
)
