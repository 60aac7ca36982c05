/*
 * Gathers what one room's message queue needs: outgoing requests, a feed into the room timeline,
 * toasts, localized text and a logger. The companion factory builds all of these from a
 * RoomTimeline and the shared AppServices.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.hide

class QueueingRoom(
    val roomId: String,
    val requests: QueueRequests,
    val feed: QueueFeed,
    val toasts: ToastCenter,
    val localizer: () -> Localizer,
    val logger: Logger,
) {
    /**
     * Calls localizer on every lookup, so the text follows whatever services.localizer holds at
     * that moment.
     */
    fun text(key: StringKey): String = localizer().text(key)

    companion object {
        /** Wires a queue room to the timeline and the app's shared services. */
        fun of(timeline: RoomTimeline, services: AppServices): QueueingRoom {
            val api = QueueApi(services.api)
            // Arguments are positional. Only reorder is bound to this timeline's room id; the
            // other callbacks take their ids as given.
            val requests = QueueRequests(
                { ids -> api.reorder(timeline.roomId, ids) },
                api::steer,
                services.messenger::stop,
                { messageId -> services.messenger.delete(messageId) },
                { id -> services.messenger.hide(id) },
            )
            // Both queued items and turn executions end up in timeline.apply.
            val feed = QueueFeed(
                apply = { queued -> timeline.apply(queued) },
                applyTurn = { execution -> timeline.apply(execution) },
                forget = timeline::forget,
                refresh = timeline::refresh,
            )
            return QueueingRoom(
                timeline.roomId,
                requests,
                feed,
                services.toasts,
                { services.localizer },
                services.logger.child("message-queue"),
            )
        }
    }
}
