package life.lifeos.core.network

/**
 * The device integration for route memory: where a route is kept across runs, and the device's
 * connections to routes. Both default to nothing.
 */
class RouteDevice(
    val memory: NetworkRouteMemory = NetworkRouteMemory.None,
    val connections: RouteConnections = RouteConnections.None,
)
