package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.ContinueExecution
import life.lifeos.core.contracts.ExecutionContinuation
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.RoomTimeline

/**
 * The ports of one room whose executions can be continued: its id, copy,
 * diagnostics, intent ledger, the continue call, a refresh and an error complaint.
 */
class ContinuingRoom(
    val roomId: String,
    val localizer: Localizer,
    val logger: Logger,
    val intents: IntentLedger,
    val send: suspend (String, ContinueExecution) -> ExecutionContinuation,
    val refresh: suspend () -> Unit,
    val complain: (String) -> Unit,
) {
    /**
     * The bound references fix their receivers when this runs, so send keeps calling that
     * messenger and refresh that timeline, even if services later returns a different messenger.
     */
    companion object {
        /** Builds the ports from a room timeline and the app services; complaints are error toasts. */
        fun of(timeline: RoomTimeline, services: AppServices): ContinuingRoom =
            ContinuingRoom(
                roomId = timeline.roomId,
                localizer = services.localizer,
                logger = services.logger,
                intents = services.intents,
                send = services.messenger::continueExecution,
                refresh = timeline::refresh,
                complain = { message -> services.toasts.show(message, ToastCenter.Kind.Error) },
            )
    }
}
