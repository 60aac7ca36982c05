/*
 * Enum of presentation styles with no fields or behaviour of its own.
 */
package life.lifeos.core.navigation

enum class RoutePresentation {
    Primary,

    Push,

    Sheet,

    FullScreen,

    Side,
}
