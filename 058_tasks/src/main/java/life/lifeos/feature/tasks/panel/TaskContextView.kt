/*
 * Shows a task's context as native blocks inside a pull-to-refresh, vertically scrolling column.
 * If the state holds no task, only a placeholder is drawn. Otherwise it draws an optional failure
 * banner with retry, then a request block (selectable text, attachments, status, open-in-chat
 * link), then a result block. Retry and stop clicks launch model calls on a coroutine scope
 * remembered for this composition. TaskStatus derives the label, tone, progress and steps from the
 * task's execution, and drops progress and steps once a result exists.
 */
package life.lifeos.feature.tasks.panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.MessageArtifacts
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomTask
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.StepsCard
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.feature.tasks.board.panelKey

/**
 * 任务上下文内容：原生区块，不是 Markdown。
 */
@Composable
fun TaskContextView(model: TaskPanelModel, state: TaskPanelModel.State) {
    // The scope is tied to this composition, so reload or stop coroutines launched from clicks are
    // cancelled if the view leaves composition.
    val scope = rememberCoroutineScope()
    RefreshableBox(onRefresh = model::reload) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            val task = state.task
            // A null task means none of the sections below are drawn. The placeholder receives
            // both the state and the model.
            if (task == null) {
                TaskPanelPlaceholder(state, model)
            } else {
                // The banner appears above the sections only while a failure is set, so the task
                // content stays visible under the error.
                state.failure?.let { failure ->
                    Banner(
                        text = LocalLocalizer.current.message(failure),
                        tone = BannerTone.Error,
                        testId = "task-panel-retry",
                        modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
                        action = BannerAction(
                            title = text(StringKeys.conversationTaskPanelRetry),
                            testId = "task-panel-retry-action",
                            onClick = { scope.launch { model.reload() } },
                        ),
                    )
                }
                SectionHeader(text(StringKeys.nativeTasksPanelRequest))
                TaskBlock {
                    SelectionContainer {
                        LifeOSText(
                            task.request.text,
                            style = TextStyle.BodyXl,
                            color = Palette.ink,
                        )
                    }
                    // A null list and an empty list are treated the same and render nothing.
                    task.request.artifacts?.takeIf { it.isNotEmpty() }?.let { artifacts ->
                        MessageArtifacts(
                            artifacts = artifacts,
                            roomId = model.scope.roomId,
                            messageId = task.request.id,
                            false,
                        )
                    }
                    // Stop runs in the remembered scope, so the click handler returns at once
                    // while the request is in flight.
                    TaskStatus(task, state, onStop = { scope.launch { model.requestStop() } })
                    LifeOSButton(
                        text(StringKeys.nativeTasksOpenInChat),
                        testId = "task-panel-context-link",
                        onClick = model::openInChat,
                        kind = ButtonKind.Text,
                        size = ButtonSize.Compact,
                    )
                }
                SectionHeader(text(StringKeys.nativeTasksPanelResult))
                TaskBlock {
                    val result = task.result
                    // A task without a result still gets its result section, showing a hint line
                    // instead of an empty block.
                    if (result == null) {
                        StatusLine(
                            text(StringKeys.conversationTaskPanelResultMissing),
                            tone = StatusLineTone.Hint,
                        )
                    } else {
                        TaskResult(result, roomId = model.scope.roomId)
                    }
                }
            }
        }
    }
}

@Composable
private fun TaskBlock(content: @Composable ColumnScope.() -> Unit) {
    // Both sections share this padding, with a smaller top than bottom so each block sits close to
    // its header. Children are spaced by step3.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Spacing.step4,
                end = Spacing.step4,
                top = Spacing.step2,
                bottom = Spacing.step4,
            ),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        content = content,
    )
}

@Composable
private fun TaskStatus(task: RoomTask, state: TaskPanelModel.State, onStop: () -> Unit) {
    val status = task.execution.status
    val label = text(status.panelKey)
    // Execution is inferred from the absence of a result, not from the status. A Failed task with
    // no result still counts as executing here.
    val executing = task.result == null
    // 有结果时不再叠进度：结果以结果卡展示。
    val progress = task.execution.progress?.text
        ?.takeIf { executing && it.isNotBlank() }
    Column(
        Modifier.fillMaxWidth().testTag("task-panel-status"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // When progress is null, the plain status label is shown on its own.
        InlineStatus(
            progress?.let { text(StringKeys.nativeTasksPanelProgress, mapOf("status" to label, "progress" to it)) } ?: label,
            tone = status.inlineTone,
        )
        // The error line ignores the executing flag, so it also shows after a result has arrived.
        task.execution.error?.let { InlineStatus(LocalLocalizer.current.failureText(it.code), tone = InlineStatusTone.Error) }
        val steps = task.execution.progress?.steps.orEmpty()
        if (steps.isNotEmpty() && executing) {
            val localizer = LocalLocalizer.current
            // Keying on steps and localizer rebuilds the items only when the steps or the language
            // change, not on every recomposition.
            val items = remember(steps, localizer) { TaskSteps.items(steps, localizer) }
            StepsCard(title = label, steps = items)
        }
        // The button stays visible while stopping and is shown busy, even once canStop is false.
        if (state.canStop || state.stopping) {
            LifeOSButton(
                text(StringKeys.chatExecutionStopStop),
                testId = "task-panel-stop",
                onClick = onStop,
                kind = ButtonKind.Secondary,
                size = ButtonSize.Compact,
                busy = state.stopping,
            )
        }
    }
}

/**
 * Queued, dispatching, running, stopping and unknown statuses get the loading tone. Failed,
 * completed, cancelled and uncertain get the info tone. Because this when has no else branch, any
 * new status must be mapped here before the code compiles.
 */
private val ExecutionStatus.inlineTone: InlineStatusTone
    get() = when (this) {
        ExecutionStatus.Queued,
        ExecutionStatus.Dispatching,
        ExecutionStatus.Running,
        ExecutionStatus.Stopping,
        is ExecutionStatus.Unknown,
        -> InlineStatusTone.Loading
        ExecutionStatus.Failed,
        ExecutionStatus.Completed,
        ExecutionStatus.Cancelled,
        ExecutionStatus.Uncertain,
        -> InlineStatusTone.Info
    }
