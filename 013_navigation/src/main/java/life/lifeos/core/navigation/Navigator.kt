/*
 * Declares the navigation operations. Implementors must supply show, showMessage, back,
 * backToRoot, dismissPresented and primaryRoute, and every other member defaults to one of these.
 */
package life.lifeos.core.navigation

interface Navigator {
    fun show(route: Route, presentation: RoutePresentation)

    fun showMessage(messageId: String, roomId: String)

    fun back()

    fun backToRoot()

    fun dismissPresented()

    val primaryRoute: Route?

    val topRoute: Route?
        get() = primaryRoute

    /**
     * Unless overridden, frontRoute falls back through topRoute to primaryRoute.
     */
    val frontRoute: Route?
        get() = topRoute

    /**
     * Reports false unless an implementation overrides it.
     */
    val sheetShown: Boolean
        get() = false

    fun open(route: Route, presentation: RoutePresentation) {
        show(route, presentation)
    }

    fun uncover() {
        dismissPresented()
    }

    fun push(route: Route) {
        show(route, RoutePresentation.Push)
    }
}
