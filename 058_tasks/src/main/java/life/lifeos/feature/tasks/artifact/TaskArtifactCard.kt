/*
 * Renders a task as an artifact card. TaskArtifactView builds a remembered frame spec whose
 * OpenTask action either calls the supplied open callback with the face's route or is marked
 * unfit, then fills the frame body. The body stacks a status row, optional progress text and, only
 * in the Panel stage, one row per titled step. StatusLine pairs a StatusMark glyph with the status
 * label and a done/total count, while StepLine uses MarkRow to pair a StepMark glyph with the step
 * title.
 */
package life.lifeos.feature.tasks.artifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.artifacts.ArtifactAction
import life.lifeos.core.artifacts.ArtifactActionSet
import life.lifeos.core.artifacts.ArtifactActionTarget
import life.lifeos.core.artifacts.ArtifactCardFrame
import life.lifeos.core.artifacts.ArtifactCardStage
import life.lifeos.core.artifacts.ArtifactFrameSpec
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.LocalArtifactCardStage
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.ExecutionStepState
import life.lifeos.core.contracts.RoomExecutionStep
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.SpinnerSize
import life.lifeos.core.designsystem.SpinnerTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.navigation.TaskRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.board.boardKey

/**
 * TaskArtifactCard — the card view of a task.
 *
 * The card builds its [ArtifactFrameSpec] with the Open action resolved from the
 * face's own route, then renders the task content inside the frame.
 *
 * Stage gating: the status line and progress text are always shown; in the Panel
 * stage the individual execution steps (with state glyphs) are revealed as well.
 */
@Composable
fun TaskArtifactView(
    face: TaskArtifactFace,
    origin: ArtifactViewing,
    open: (TaskRoute) -> Unit,
) {
    val localizer = LocalLocalizer.current
    val headline = TaskArtifactText.headline(face, localizer)

    // The spec is rebuilt only when origin, face or headline change, so the route captured by the
    // handler follows the current face.
    val spec = remember(origin, face, headline) {
        val route = face.route
        // Without a route there is nothing to open.
        val target = if (route == null) {
            // Listing OpenTask as unfit tells the frame the action cannot run for this task,
            // instead of leaving it without a handler.
            ArtifactActionTarget(origin, unfit = setOf(ArtifactAction.OpenTask))
        } else {
            ArtifactActionTarget(origin, handlers = mapOf(ArtifactAction.OpenTask to { open(route) }))
        }
        ArtifactFrameSpec(
            target,
            headline = headline,
            actions = ArtifactActionSet.Task,
        )
    }

    val status = TaskArtifactText.statusLine(face, localizer)
    val stage = LocalArtifactCardStage.current
    // Outside the Panel stage this is always empty, so no StepLine is composed; in Panel, steps
    // with a null or blank title are dropped.
    val steps = if (stage == ArtifactCardStage.Panel) face.steps.filter { !it.title.isNullOrBlank() } else emptyList()

    ArtifactCardFrame(spec = spec, cover = {}) {
        // The padded column is composed only when at least one of its three parts has content, so
        // an empty task leaves the frame body empty.
        if (status != null || face.progressText != null || steps.isNotEmpty()) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(start = Spacing.step3, end = Spacing.step3, bottom = Spacing.step3),
                verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            ) {
                // The row appears only when statusLine yields text, but StatusLine builds its own
                // label from face.status rather than using that text.
                status?.let { StatusLine(face) }
                face.progressText?.let {
                    LifeOSText(it, TextStyle.BodyS, color = Palette.inkSecondary)
                }
                steps.forEach { StepLine(it) }
            }
        }
    }
}

@Composable
private fun StatusLine(face: TaskArtifactFace) {
    // A null status gives an empty label while the mark and count still render.
    val statusText = face.status?.let { text(it.boardKey) } ?: ""
    // The count covers all steps, not only the titled ones shown in Panel; for example, done = 2
    // with 5 steps passes done 2 and total 5 to the string, and with no steps there is no count
    // text.
    val count = if (face.steps.isNotEmpty()) {
        text(
            StringKeys.nativeExecutionStepsCount,
            mapOf("done" to face.done, "total" to face.steps.size),
        )
    } else {
        null
    }
    // Merging descendants makes accessibility read the mark, label and count as one node.
    Row(
        Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {}
            .testTag("task-artifact-status"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StatusMark(face)
        // Weight 1f gives the label all remaining width, pushing the count to the row's end.
        LifeOSText(statusText, TextStyle.Label, Modifier.weight(1f), color = Palette.ink)
        count?.let { LifeOSText(it, TextStyle.MonoS, color = Palette.inkMuted) }
    }
}

@Composable
private fun StepLine(step: RoomExecutionStep) {
    MarkRow(Modifier.testTag("task-artifact-step")) {
        StepMark(step)
        // Only titled steps reach here, so orEmpty just satisfies the nullable title type.
        LifeOSText(step.title.orEmpty(), TextStyle.BodyS, color = Palette.ink)
    }
}

@Composable
private fun MarkRow(
    modifier: Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // The caller's modifier comes first, so its test tag sits on the same node that merges the
    // mark and text semantics.
    Row(
        modifier.semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Composable
private fun StatusMark(face: TaskArtifactFace) {
    // An active task shows the spinner whatever its status, and the early return skips the status
    // glyph.
    if (face.active) {
        Spinner(size = SpinnerSize.Sm, tone = SpinnerTone.Accent)
        return
    }
    // Statuses not listed, and a null status, fall to the muted stop icon.
    when (face.status) {
        ExecutionStatus.Completed -> LifeOSIcon(IconName.CHECK_CIRCLE, size = Metrics.iconSizeSm, tint = Palette.success)
        ExecutionStatus.Failed -> LifeOSIcon(IconName.ERROR_CIRCLE, size = Metrics.iconSizeSm, tint = Palette.danger)
        ExecutionStatus.Uncertain -> LifeOSIcon(IconName.ALERT, size = Metrics.iconSizeSm, tint = Palette.warning)
        else -> LifeOSIcon(IconName.STOP, size = Metrics.iconSizeSm, tint = Palette.inkMuted)
    }
}

// Step glyphs: one mark per step state; Pending and Unknown share the open circle.
@Composable
private fun StepMark(step: RoomExecutionStep) {
    when (step.state) {
        ExecutionStepState.Done -> LifeOSIcon(IconName.CHECK, size = Metrics.iconSizeSm, tint = Palette.success)
        ExecutionStepState.Active -> Spinner(size = SpinnerSize.Sm, tone = SpinnerTone.Accent)
        ExecutionStepState.Cancelled -> LifeOSIcon(IconName.STOP, size = Metrics.iconSizeSm, tint = Palette.inkMuted)
        // Unknown is matched with is, so any instance of it takes the open circle.
        ExecutionStepState.Pending, is ExecutionStepState.Unknown ->
            LifeOSIcon(IconName.TASK_CIRCLE, size = Metrics.iconSizeSm, tint = Palette.inkMuted)
    }
}
