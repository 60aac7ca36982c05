/*
 * Adapts the app's services to the room departure handling contract, forwarding each member to the
 * matching service.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.navigation.Navigator
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.core.sync.TimelineDirectory

/** The app as the room departure handling sees it. */
class AppDepartureContext(private val services: AppServices) : RoomDepartureContext {

  /**
   * Created once at construction under its own child name; the other members are getters that read
   * the services on every access.
   */
  override val logger: Logger = services.logger.child("room-departures")

  override val messenger: MessengerApi
    get() = services.messenger

  override val catalog: RoomCatalog
    get() = services.rooms

  override val timelines: TimelineDirectory
    get() = services.timelines

  override val localizer: Localizer
    get() = services.localizer

  override val navigator: Navigator?
    get() = services.navigator

  override val deferred: DeferredActions
    get() = services.deferredActions

  /**
   * Suspends on the session store; null when it has no viewer tenant.
   */
  override suspend fun viewerTenantId(): String? = services.session.viewerTenantId()
}
