package life.lifeos.core.shell.navigation

import life.lifeos.core.navigation.Route

/**
 * The side panel the current state renders, and who asked for it.
 */
data class SideShown(
    val route: Route,
    val panel: ShellSidePanel,
    val owner: SideOwner,
)
