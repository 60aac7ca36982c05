package life.lifeos.feature.conversation.logic

import java.time.Instant
import life.lifeos.core.contracts.ExecutionActivity
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomExecutionInputRequestStatus
import life.lifeos.core.contracts.RoomExecutionTelegramDeliveryState
import life.lifeos.core.contracts.RoomExecutionToolCallKind
import life.lifeos.core.designsystem.AgentStatusTone
import life.lifeos.core.designsystem.ModelCallList
import life.lifeos.core.designsystem.ToolCalls
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.isBusy

/**
 * The presentation of one persisted execution as a conversation turn: its status line, stage, step
 * list, tone, delivery notice, pending input, tool and model calls and handoff rows.
 */
data class ExecutionTurn(
    val id: String,
    val status: String?,
    val stage: String?,
    val steps: TurnSteps?,
    val tone: AgentStatusTone,
    val delivery: TurnNotice?,
    /** Tiles held for a live image or video draw (0 otherwise). */
    val tiles: Int = 0,
    /** The run's user-input request, if it has one. */
    val input: InputPrompt? = null,
    /** The run's tool calls, built from its progress. */
    val toolCalls: ToolCalls? = null,
    /** The run's parsed server start time while this turn counts up; null otherwise. */
    val since: Instant? = null,
    /** The run's model-call list. */
    val modelCalls: ModelCallList? = null,
    /** How a finished run ended; null while its status names no outcome. */
    val outcome: TurnOutcome? = null,
    /** The run's server start time, as sent. */
    val startedAt: String? = null,
    /** The tail of the agent's own status line, when that line is shown. */
    val statusTail: String? = null,
    /** The execution's handoff rows. */
    val handoffs: List<HandoffCard> = emptyList(),
) {
    /** Which line leads the turn: the status when present, else the stage, else the bare step list. */
    val lead: TurnLead
        get() = when {
            // The status takes precedence over a stage, and a stage over the step list.
            status != null -> TurnLead.Status
            stage != null -> TurnLead.Stage
            else -> TurnLead.Steps
        }

    companion object {
        /** The activities during which a live run is drawing an image or a video. */
        private val DRAWING: Set<ExecutionActivity> = setOf(
            ExecutionActivity.GeneratingImage,
            ExecutionActivity.GeneratingVideo,
        )

        /**
         * This is a placeholder tile count for a drawing run that has not yet reported how many it
         * holds.
         */
        private const val TILES_UNTIL_COUNT_KNOWN = 1

        /**
         * Build the turn for one execution. The step list is shown only while the run is busy; the
         * status line is dropped while the step list or a stage that speaks for itself leads.
         */
        fun of(execution: RoomExecution, situation: TurnSituation, localizer: Localizer): ExecutionTurn {
            val stopping = situation.stopping
            // An empty progress text, or one that repeats the reply tool calls of a live or
            // stopping run, gives no stage.
            val stage = execution.progress?.text?.takeIf {
                it.isNotEmpty() && !stageRepeatsReplies(execution, stopping)
            }
            val outcome = TurnOutcome.of(execution.status)
            // A turn with an outcome is terminal, so a leftover stop flag does not dress its line.
            val action = ExecutionText.status(
                execution,
                situation.copy(stopping = stopping && outcome == null),
                localizer,
            )
            val failure = failureTitle(execution, localizer)
            // The agent's line is skipped entirely when a failure title exists, so no tail can be
            // shown for a failed run.
            val said = agentStatus(execution, stopping).takeIf { failure == null }
            // A failure title wins over the agent's own line. Otherwise the agent's line is
            // formatted around the action, and with neither the bare action is used.
            val status = failure ?: said?.text(action) ?: action
            val steps = execution.progress?.steps?.takeIf { items ->
                items.isNotEmpty() && execution.status.isBusy
            }
            // The status line shows only when no step list leads and either there is no stage or
            // the stage lets the status speak beside it. For example, a busy run with steps hides
            // its status, and a finished run with a stage still shows it.
            val shows = steps == null && (stage == null || speaksBesideStage(execution, stopping))
            return ExecutionTurn(
                id = execution.id,
                status = status.takeIf { shows },
                stage = stage,
                steps = steps?.let { TurnSteps(status, ExecutionSteps.items(it, localizer)) },
                tone = if (ExecutionInput.awaitsViewer(execution)) AgentStatusTone.Idle else tone(execution.status),
                delivery = execution.telegramDelivery?.let {
                    TurnNotice(localizer.text(ExecutionText.deliveryKey(it.state)), it.state.failed)
                },
                // A busy run that is drawing holds one tile until the real count is known.
                tiles = if (execution.status.isBusy && execution.progress?.activity in DRAWING) {
                    TILES_UNTIL_COUNT_KNOWN
                } else {
                    0
                },
                input = execution.inputRequest?.let { ExecutionInput.of(it, localizer) },
                toolCalls = execution.progress?.let {
                    ExecutionToolCalls.of(
                        it.toolCalls,
                        it.modelCalls,
                        live = execution.status.isBusy,
                        localizer = localizer,
                    )
                },
                handoffs = ExecutionHandoffs.of(
                    calls = execution.progress?.toolCalls,
                    live = execution.status.isBusy,
                    awaitingInput = execution.inputRequest?.status == RoomExecutionInputRequestStatus.Pending,
                    localizer = localizer,
                ),
                since = ServerDate.parse(execution.startedAt).takeIf { shows && counts(execution, situation) },
                modelCalls = ExecutionModelCallList.live(
                    calls = execution.progress?.modelCalls,
                    live = execution.status.isBusy,
                    localizer = localizer,
                ),
                outcome = outcome,
                startedAt = execution.startedAt,
                statusTail = said?.tail(action).takeIf { shows },
            )
        }

        /** The localized failure line for a failed run that carries no error of its own, or null. */
        private fun failureTitle(execution: RoomExecution, localizer: Localizer): String? =
            localizer.text(StringKeys.nativeExecutionFailed).takeIf {
                // A failed run that carries its own error gets no generic title here.
                execution.status == ExecutionStatus.Failed && execution.error == null
            }

        /** True when a live or stopping run's stage repeats what its reply tool calls already show. */
        private fun stageRepeatsReplies(execution: RoomExecution, stopping: Boolean): Boolean =
            (execution.status.isBusy || stopping) && ExecutionToolCalls.hasReplies(execution.progress?.toolCalls)

        /**
         * The latest non-blank reply the agent wrote while running or dispatching, or null. Held while
         * a stop is in flight or the run waits on input; `acting` tells whether other tool calls
         * followed that reply.
         */
        private fun agentStatus(execution: RoomExecution, stopping: Boolean): AgentSaid? {
            // Because && binds tighter than ||, this returns null when a stop is in flight or when
            // the status is neither Running nor Dispatching.
            if (stopping || execution.status != ExecutionStatus.Running && execution.status != ExecutionStatus.Dispatching) return null
            if (execution.inputRequest?.status == RoomExecutionInputRequestStatus.Pending) return null
            val calls = execution.progress?.toolCalls?.items ?: emptyList()
            // The last non-blank reply is wanted, so blank replies after it are passed over.
            val latest = calls.indexOfLast {
                it.kind == RoomExecutionToolCallKind.Reply && AgentSaid.collapsed(it.text).isNotEmpty()
            }
            // indexOfLast gives -1 when no reply collapses to non-blank text.
            if (latest < 0) return null
            // Only non-reply calls after the latest reply count, so for the calls [Reply "ok",
            // Search, Reply " "], `acting` is true.
            val acting = calls.drop(latest + 1)
                .any { it.kind != RoomExecutionToolCallKind.Reply }
            return AgentSaid(AgentSaid.collapsed(calls[latest].text), acting)
        }

        /**
         * True while the run is dispatching or running, or queued at the head of the queue, with no
         * stop in flight and nothing waiting on the viewer's answer.
         */
        private fun counts(execution: RoomExecution, situation: TurnSituation): Boolean {
            // Queued counts only for the run at the head of the queue.
            val working = execution.status == ExecutionStatus.Dispatching ||
                execution.status == ExecutionStatus.Running
            val leading = situation.leadsQueue && execution.status == ExecutionStatus.Queued
            return !situation.stopping && (working || leading) && !ExecutionInput.awaitsViewer(execution)
        }

        /**
         * Whether the status line is shown beside a stage: always outside a live run, and during one
         * only while its activity is neither writing nor thinking.
         */
        private fun speaksBesideStage(execution: RoomExecution, stopping: Boolean): Boolean {
            // A local stop flag or a Stopping status falls through to true even when isBusy counts
            // the run.
            if (execution.status.isBusy && !stopping && execution.status != ExecutionStatus.Stopping) {
                // A live run with no reported activity keeps its status hidden beside the stage.
                val activity = execution.progress?.activity ?: return false
                return activity != ExecutionActivity.Writing && activity != ExecutionActivity.Thinking
            }
            return true
        }

        /**
         * Busy is checked first, so a busy status always gets Working. Only Failed and Uncertain
         * get the Failed tone.
         */
        private fun tone(status: ExecutionStatus): AgentStatusTone = when {
            status.isBusy -> AgentStatusTone.Working
            status != ExecutionStatus.Failed && status != ExecutionStatus.Uncertain -> AgentStatusTone.Idle
            else -> AgentStatusTone.Failed
        }

        /**
         * Only Refused and NotSent mark the delivery notice as failed. Every other state is shown
         * as not failed.
         */
        private val RoomExecutionTelegramDeliveryState.failed: Boolean
            get() = this == RoomExecutionTelegramDeliveryState.Refused ||
                this == RoomExecutionTelegramDeliveryState.NotSent
    }
}
