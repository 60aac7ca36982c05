/*
 * Immutable navigation stack made of a fixed root and an ordered path; pushing and popping each
 * return a new copy.
 */
package life.lifeos.core.navigation

data class PresentedStack(
    val root: Route,
    val path: List<Route> = listOf(),
) {
    internal fun pushed(route: Route): PresentedStack = copy(path = this.path + route)

    internal val popped: PresentedStack?
        get() {
            // The root is never popped, so an empty path yields null.
            if (path.isEmpty()) {
                return null
            }
            return copy(path = path.dropLast(1))
        }
}
