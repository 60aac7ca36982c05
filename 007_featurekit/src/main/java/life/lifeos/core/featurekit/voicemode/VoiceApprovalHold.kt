package life.lifeos.core.featurekit.voicemode

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.ExecutionInputChoice
import life.lifeos.core.contracts.ExecutionInputKind
import life.lifeos.core.contracts.RoomExecutionInputRequest
import life.lifeos.core.contracts.RoomExecutionInputRequestStatus
import life.lifeos.core.contracts.VoiceModeAwaitedInput
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.executions.AnsweringRoom
import life.lifeos.core.featurekit.executions.ApprovalSubject
import life.lifeos.core.featurekit.executions.ExecutionAnswerer
import life.lifeos.core.featurekit.messenger.RoomHold
import life.lifeos.core.sync.TimelineState

/**
 * Holds the room of the awaited execution input request, so the approval can be answered from voice mode.
 */
class VoiceApprovalHold(
    private val awaited: VoiceModeAwaitedInput,
    private val hold: RoomHold,
    private val room: AnsweringRoom,
) {
    private val answerer = ExecutionAnswerer(room)

    /** The live room state. */
    val state: StateFlow<TimelineState?> get() = hold.state
    val answering: StateFlow<Set<String>> get() = answerer.answering
    val failures: StateFlow<Map<String, String>> get() = answerer.failures

    /** Holds the room; refreshes the timeline once if the request is missing, and logs when it still is. */
    suspend fun start() {
        hold.start()
        // If the request is present, the refresh is skipped. Otherwise one refresh is tried, and a
        // request still missing after it is only logged, so start never fails on it.
        if (request(hold.state.value) != null) return
        hold.timeline.refresh()
        if (request(hold.state.value) == null) {
            room.logger.warning("voice_mode_request_unavailable", mapOf(
                "execution" to awaited.executionId,
                "request" to awaited.requestId,
                "place" to "mini",
            ))
        }
    }

    suspend fun release() {
        hold.release()
    }

    /** The awaited request of the awaited execution, while it is still pending and answerable. */
    fun request(state: TimelineState?): RoomExecutionInputRequest? =
        pending(state?.executions?.get(awaited.executionId)?.inputRequest, awaited)

    /** Answers the request with the given choice through the answerer. */
    suspend fun answer(request: RoomExecutionInputRequest, choice: ExecutionInputChoice): Boolean =
        answerer.answer(
            awaited.executionId,
            AnswerExecutionInput(
                requestId = request.id,
                choice = choice,
            ),
        )

    companion object {
        // The hold and the answering room share one timeline, so answers and the state read by
        // request see the same room.
        fun of(roomId: String, awaited: VoiceModeAwaitedInput, services: AppServices): VoiceApprovalHold {
            val hold = RoomHold(roomId, services.timelines)
            return VoiceApprovalHold(awaited, hold, AnsweringRoom.of(hold.timeline, services))
        }

        /**
         * Only the awaited request, and only while it is a pending approval that can be answered.
         */
        fun pending(
            request: RoomExecutionInputRequest?,
            awaited: VoiceModeAwaitedInput,
        ): RoomExecutionInputRequest? = request?.takeIf {
            // A different request on the same execution, such as a later one, yields null rather
            // than being answered in place of the awaited one.
            it.id == awaited.requestId &&
                it.kind == ExecutionInputKind.Approval &&
                it.status == RoomExecutionInputRequestStatus.Pending &&
                it.canAnswer
        }

        /**
         * The choices the request offers among once, always and deny; `always` only when the subject allows it.
         */
        fun choices(request: RoomExecutionInputRequest): List<ExecutionInputChoice> = listOf(
            ExecutionInputChoice.Once,
            ExecutionInputChoice.Always,
            ExecutionInputChoice.Deny,
        ).filter {
            // The order is always once, always, deny, whatever order the request lists them in.
            // Raw values outside these three are dropped, and `always` also needs the subject to
            // allow it.
            it.raw in request.choices && (it != ExecutionInputChoice.Always || ApprovalSubject.allowsAlways(request))
        }
    }
}
