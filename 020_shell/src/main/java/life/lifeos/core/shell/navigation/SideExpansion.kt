package life.lifeos.core.shell.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import life.lifeos.core.navigation.Route

/**
 * Tracks which side route is shown expanded; the layout reads it through [panel].
 */
class SideExpansion {
    // The side route shown expanded, if any.
    private var expandedRoute by mutableStateOf<Route?>(null)

    fun panel(route: Route): ShellSidePanel =
        if (route == expandedRoute) ShellSidePanel.Expanded else ShellSidePanel.Standard

    fun toggle(route: Route) {
        // Toggling the expanded route collapses it, and toggling another route moves the expansion
        // there. At most one route is ever expanded.
        expandedRoute = if (route == expandedRoute) null else route
    }

    /** Collapse unless [side] is the route that asked to be expanded. */
    fun follow(side: Route?) {
        // A null or different side clears the expansion, so that route later returns in standard
        // form.
        if (side != expandedRoute) expandedRoute = null
    }
}
