/*
 * Adapts the app-wide AppServices into the agents feature's seam, mostly by forwarding the app's
 * own instances; a child logger scoped to "agents" is created once and shared by deletion and the
 * reporter, so it must stay declared before them.
 */
package life.lifeos.feature.agents

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.agents.AgentDeletionApi
import life.lifeos.core.featurekit.agents.AgentDeletionServices
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.featurekit.screens.screenSnapshots
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.sync.MessengerApi

/** AppServices into the agents services. */
class AppAgentsServices(private val services: AppServices) : AgentsServices {
    /**
     * Being a getter, each access reads the app's current navigator rather than the one present at
     * construction.
     */
    override val navigator: Navigator? get() = services.navigator
    override val api = AgentsApi(services.api)
    override val messenger: MessengerApi = services.messenger
    override val logger = services.logger.child("agents")
    override val deletion: AgentDeletionServices = AgentDeletionServices(
        AgentDeletionApi(services.api),
        logger,
        detached = services.featureScope("agents"),

    )
    /**
     * The lambda rereads services.localizer for each failure message.
     */
    override val reporter = AgentsReporter(logger, services.toasts) { services.localizer }
    override val hub = services.sync.hub
    override val sleeper = services.sync.sleeper
    override val rooms = services.rooms.rooms
    override val screens: ScreenSnapshots? = services.screenSnapshots("agents")
}
