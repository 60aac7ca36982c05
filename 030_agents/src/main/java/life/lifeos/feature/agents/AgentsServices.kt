package life.lifeos.feature.agents

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.agents.AgentDeletionServices
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub

/**
 * The agents-feature seam: the capabilities the agents feature consumes.
 */
interface AgentsServices {
    /**
     * Each agents mutation reaches the backend through this api.
     */
    val api: AgentsApi
    /** Navigation, when the app provides one. */
    val navigator: Navigator?
    val messenger: MessengerApi
    val deletion: AgentDeletionServices
    val logger: Logger
    /** Failure reporting for the agents feature: `report` logs and maps,
     * `toast` additionally shows the failure to the user. */
    val reporter: AgentsReporter
    val hub: SyncHub
    val sleeper: Sleeper
    /** App-scoped room list. */
    val rooms: StateFlow<List<RoomEntry>>
    /**
     * Defaults to null, so implementations without screen snapshots need not override it;
     * consumers must handle its absence.
     */
    val screens: ScreenSnapshots? get() = null
}
