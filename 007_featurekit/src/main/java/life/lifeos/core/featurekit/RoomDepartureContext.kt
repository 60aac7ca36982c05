/*
 * Bundles the services needed to leave a room behind one interface, so they can be supplied
 * together. The navigator may be null, so callers must handle its absence.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.navigation.Navigator
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.core.sync.TimelineDirectory

/** Services used when leaving a room. */
interface RoomDepartureContext {
    val messenger: MessengerApi
    val catalog: RoomCatalog
    val timelines: TimelineDirectory
    val localizer: Localizer
    val logger: Logger
    val navigator: Navigator?
    val deferred: DeferredActions

    /**
     * Suspends, and may return null when there is no tenant id.
     */
    suspend fun viewerTenantId(): String?
}
