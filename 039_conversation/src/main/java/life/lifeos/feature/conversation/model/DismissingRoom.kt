/*
 * Bundles what dismissing an execution outcome in one room needs: the room id, localization,
 * logging and three callbacks. The room's services are held as plain values and functions, so
 * dismissal code calls send, drop and complain rather than the services themselves.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.ExecutionOutcomeDismissal
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.RoomTimeline

/**
 * 実行結果の却下に必要なルームの依存関係をまとめたもの。
 */
class DismissingRoom(
    val roomId: String,
    val localizer: Localizer,
    val logger: Logger,
    val send: suspend (String) -> ExecutionOutcomeDismissal,
    val drop: (String) -> Unit,
    val complain: (String) -> Unit,
) {
    companion object {
        /**
         * Binds every callback to this timeline's room: send passes the text to messenger.dismiss,
         * drop calls timeline.dismissExecution, and complain shows the text as an error toast.
         */
        fun of(timeline: RoomTimeline, services: AppServices) = DismissingRoom(
            roomId = timeline.roomId,
            localizer = services.localizer,
            logger = services.logger,
            send = { text -> services.messenger.dismiss(timeline.roomId, text) },
            drop = timeline::dismissExecution,
            complain = { text -> services.toasts.show(text, ToastCenter.Kind.Error) },
        )
    }
}
