package life.lifeos.core.maps

/** An end of a route polyline, for endpoint markers. */
enum class RouteEnd { Start, End }
