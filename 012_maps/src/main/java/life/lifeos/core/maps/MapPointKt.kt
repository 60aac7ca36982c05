@file:JvmName("MapPointKt")

package life.lifeos.core.maps

/**
 * Marks each point as a route end: the [MapPoint.origin] point as [RouteEnd.Start],
 * every other as [RouteEnd.End]. Step numbers and the origin flag are cleared.
 */
internal fun List<MapPoint>.routeEnds(): List<MapPoint> =
    map { it.copy(number = null, origin = false, routeEnd = if (it.origin) RouteEnd.Start else RouteEnd.End) }
