/*
 * Owns the one OkHttp instance and gives it to both the routed API transport and the origin probe,
 * so probing and API calls share a single pool. The route's device reaches back into this class
 * only through the connection callbacks below.
 */
package life.lifeos.core.network

import life.lifeos.core.observability.Logger

/**
 * The client's one HTTP connection pool and the route over it: API calls go through [transport],
 * which routes contour requests to the origin [route] chose.
 */
class NetworkAccess(setup: NetworkSetup, logger: Logger) {
    private val okHttp = OkHttpTransport()

    val transport: HTTPTransport = RoutedTransport(okHttp, setup.contour)

    val route: NetworkRoute = NetworkRoute(
        contour = setup.contour,
        probe = NetworkOriginProbe(okHttp, setup.identity, logger),
        runtime = NetworkRouteRuntime(
            logger,
            device = RouteDevice(
                setup.memory,
                object : RouteConnections {
                    // Both callbacks act on the pool the transport uses. A reset lets only idle
                    // connections go, while a drop also ends requests in flight.
                    override fun reset() = resetIdleConnections()

                    override fun drop() {
                        dropConnections()
                    }
                },
            ),
        ),
    )

    /** Closes every pooled and open connection; requests still on them fail. Returns how many sockets closed. */
    fun dropConnections(): Int = okHttp.dropConnections()

    /** Lets idle pooled connections go, so the next request connects fresh. */
    fun resetIdleConnections() = okHttp.resetConnections()
}
