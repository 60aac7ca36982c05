/*
 * Reacts to network route and connectivity events. changed() runs four named steps through
 * runIsolated with a route logger: stop realtime, refresh images, reload the web island, then
 * restart realtime. Realtime is touched only while signed in. available() and lost() forward
 * connectivity to realtime.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.withContext
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.session.SessionPhase
import life.lifeos.core.shell.ShellServices

internal class AppRouteEffects(
    private val base: ShellServices,
) : RouteEffects {
    private val services: AppServices = base.services

    override suspend fun changed() {
        val routeLogger = services.logger.child("network-route")
        runIsolated(listOf(
            SessionStep("route_realtime_stop") {
                if (services.session.currentPhase() is SessionPhase.SignedIn) {
                    services.realtime.stop()
                }
            },
            SessionStep("route_images") {
                // Only the image refresh is switched to the main dispatcher; the other steps run
                // in the caller's context.
                withContext(base.scopes.mainDispatcher) {
                    base.refreshImages()
                }
            },
            SessionStep("route_web") {
                services.webIsland.reload()
            },
            SessionStep("route_realtime_start") {
                // The phase is read again rather than reused from the stop step, so a sign-out
                // during the refreshes leaves realtime stopped.
                if (services.session.currentPhase() is SessionPhase.SignedIn) {
                    services.realtime.start()
                }
            },
        ),
            logger = routeLogger,
        )
    }

    override suspend fun available() {
        base.refreshImageConnections()
        if (services.session.currentPhase() is SessionPhase.SignedIn) {
            services.realtime.networkAvailable()
        }
    }

    override fun lost() {
        services.realtime.networkLost()
    }
}
