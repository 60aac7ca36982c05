/*
 * Packages a room id, localizer, logger and three function hooks for answering execution input in
 * that room: send an answer, apply the returned RoomExecution, and refresh.
 */
package life.lifeos.core.featurekit.executions

import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.RoomTimeline

/**
 * The room-side hooks used to answer execution input in a room chat.
 */
class AnsweringRoom(
    val roomId: String,
    val localizer: Localizer,
    val logger: Logger,
    val send: suspend (String, AnswerExecutionInput) -> RoomExecution,
    val apply: (RoomExecution) -> Unit,
    val refresh: suspend () -> Unit,
) {
    companion object {
        /**
         * Binds apply and refresh to the same timeline whose roomId is stored, and send to the
         * messenger's answerInput, so results land on the answered room's timeline.
         */
        fun of(timeline: RoomTimeline, services: AppServices): AnsweringRoom =
            AnsweringRoom(
                timeline.roomId,
                services.localizer,
                services.logger,
                services.messenger::answerInput,
                timeline::apply,
                timeline::refresh,
            )
    }
}
