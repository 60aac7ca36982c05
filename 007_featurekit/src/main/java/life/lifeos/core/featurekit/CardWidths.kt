package life.lifeos.core.featurekit

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RouteTable
import kotlin.reflect.KClass

/**
 * The surface each card wants, taken from the route it shows.
 *
 * Widths are recorded per route type; duplicate registrations are ignored, and a route type
 * without a recorded width falls back to medium.
 */
class CardWidths {
    private val widths = mutableMapOf<KClass<out Route>, ModalWidth>()

    /**
     * The lookup is by exact runtime class, so a subclass of a recorded route type gets medium.
     */
    fun of(route: Route): ModalWidth = widths[route::class] ?: ModalWidth.M

    fun record(type: KClass<out Route>, width: ModalWidth, registration: RouteTable.Registration) {
        // On a duplicate, the width from the first registration stays and the later one is
        // dropped.
        if (registration is RouteTable.Registration.Duplicate) return
        widths[type] = width
    }
}
