/*
 * Adapts the app-wide services into the narrow port the Notifications page consumes. Most members
 * pass straight through to the app, while the API and the hub watch parts are built once around
 * the app's feature flags, main scope and this feature's child logger.
 */
package life.lifeos.feature.notifications

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.HubWatchParts

/// The app adapter for the Notifications feature: the app's facts/services
/// bound to the feature's narrow [NotificationsServices].
class AppNotificationsServices(private val services: AppServices) : NotificationsServices {
    /**
     * The predicate reads the current server feature set on every page request, so topic links
     * follow feature changes without rebuilding the API.
     */
    override val api: NotificationsApi = NotificationsApi(services.api) {
        services.features.features.value.contains(ServerFeature.TelegramForumTopicsManage)
    }

    override val logger = services.logger.child("notifications")

    /**
     * This must stay declared after logger: property initializers run in order, and hints captures
     * logger when it is built.
     */
    override val hints: HubWatchParts = HubWatchParts(
        hub = services.sync.hub,
        sleeper = services.sync.sleeper,
        logger = logger,
        scope = services.mainScope
    )

    override val toasts = services.toasts
    override val navigator: Navigator? get() = services.navigator
    override val localizer: Localizer get() = services.localizer
    override val intents: IntentLedger get() = services.intents
}
