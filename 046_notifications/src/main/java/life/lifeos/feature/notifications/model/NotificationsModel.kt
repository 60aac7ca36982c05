package life.lifeos.feature.notifications.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.NotificationItem
import life.lifeos.core.contracts.NotificationReadInput
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.notifications.NotificationsServices

/** Notifications state + actions: opens routes and optimistically marks items read, undoing the local flag
 * on failure. */
public class NotificationsModel(
    private val services: NotificationsServices,
) {
    public val feed: NotificationFeed = NotificationFeed(services)

    /** Opens the item's source: routes immediately and marks read in the background. An unresolvable destination
     * only logs and shows a toast. */
    public fun open(item: NotificationItem) {
        val route = NotificationOpening.route(item.opens)
        if (route == null) {
            services.logger.warning("notification_open_unreadable", mapOf("kind" to item.kind.raw))
            services.toasts.show(
                services.localizer.text(StringKeys.nativeNotificationsOpenFailed),
                ToastCenter.Kind.Error,
            )
            return
        }
        // The navigator may be absent; the item is still marked read.
        services.navigator?.show(route, RoutePresentation.Primary)
        // Marking read runs after navigation, so a slow or failing request never delays opening.
        services.hints.scope.launch { markRead(item) }
    }

    private suspend fun markRead(item: NotificationItem) {
        // Optimistic local flip first; nothing to send when it changed nothing.
        if (!feed.markRead(item.id)) return
        try {
            // The submission is keyed by this scope and the item id.
            services.intents.submit(INTENT_SCOPE, item.id) { id ->
                services.api.markRead(NotificationReadInput(id, item.id))
            }
        } catch (e: CancellationException) {
            // Rethrow so cancellation propagates instead of undoing the read flag or showing a
            // toast.
            throw e
        } catch (e: Exception) {
            val failure = services.failed("notification_read_failed", e, mapOf("kind" to item.kind.raw))
            // A failure classified as cancellation keeps the optimistic read flag and shows
            // nothing.
            if (failure.isCancellation) return
            // The local flag is undone only after a real failure, so the item appears unread
            // again.
            feed.undoRead(item.id)
            services.toasts.showFailure(failure, services.localizer.message(failure))
        }
    }

    private companion object {
        const val INTENT_SCOPE: String = "notification-read"
    }
}
