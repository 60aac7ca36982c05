package life.lifeos.feature.notifications

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.HubWatchParts

/// The feature-scoped port of the Notifications page: the app's
/// facts/services bound to the contracts the page consumes.
interface NotificationsServices {
    /// The notifications wire API.
    val api: NotificationsApi

    /// A namespaced feature logger (map to `logger.child("notifications")`).
    val logger: Logger

    /// The app navigator for cross-feature activations (`null` when the host
    /// has none wired).
    val navigator: Navigator?

    /// The strings localization gateway.
    val localizer: Localizer

    /// The once-guard ledger for remote-intent pulses.
    val intents: IntentLedger

    /// The sync hub watch parts the page's hints consume.
    val hints: HubWatchParts

    /// The app toast bus.
    val toasts: ToastCenter

    /// The catch rail — log an `ApiError`, EXCEPT a cancellation, and return
    /// the error for the UI to map.
    fun failed(event: String, error: Throwable, fields: Map<String, String> = emptyMap()): ApiError {
        // Wrapping first lets any Throwable, not only an ApiError, be checked for cancellation.
        val failure = ApiError.wrap(error)
        // A cancellation is not logged but is still returned, so the caller decides what to do
        // with it.
        if (!failure.isCancellation) {
            // The "reason" pair is added last, so it replaces any "reason" key the caller passed
            // in fields.
            logger.warning(event, fields + ("reason" to failure.logReason))
        }
        return failure
    }
}
