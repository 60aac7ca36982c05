/*
 * Renders a run of steps as a card whose form depends on whether StepsProgress.of reports the
 * steps as finished. While running, StepsCard shows a header with a done/total summary, a
 * segmented bar with one segment per step, and the full step list. Once finished, it passes a
 * StepsFold to FinishedSteps. That fold holds the title, the steps, the expanded flag and a
 * toggle. FinishedSteps draws a clickable header and adds the list only when expanded. The
 * expanded flag is owned by StepsCard, so FinishedSteps only reads it and calls the toggle.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * StepsCard — a view of a run made of steps.
 *
 * Running: a summary header, a segmented progress bar and the step list.
 * Finished: a collapsed summary card that toggles the step list open on click.
 */
@Composable
public fun StepsCard(
    title: String,
    steps: List<StepItem>,
    modifier: Modifier = Modifier,
) {
    val progress = StepsProgress.of(steps)
    if (progress.finished) {
        // The flag is keyed on title and step count, so it resets to collapsed when either
        // changes. Otherwise it survives recomposition and saved-state restore.
        val expanded = rememberSaveable(title, steps.size) { mutableStateOf(false) }
        // The lambda is remembered against the state object, so the same instance reaches
        // FinishedSteps on each recomposition.
        val toggle = remember(expanded) { { expanded.value = !expanded.value } }
        FinishedSteps(
            StepsFold(title, steps, expanded.value, toggle), modifier,
        )
    } else {
        RunningSteps(title, steps, progress, modifier)
    }
}

@Composable
private fun RunningSteps(
    title: String,
    steps: List<StepItem>,
    progress: StepsProgress,
    modifier: Modifier,
) {
    AgentWorkFrame(modifier) {
        WorkSummaryHeader(WorkSummary(title, stepsSummary(progress), false))
        SegmentProgressBar(steps.map { it.state.segment() })
        StepList(steps)
    }
}

/**
 * A finished run's summary card: clicking the card shows or hides the step
 * list below the header.
 */
@Composable
public fun FinishedSteps(fold: StepsFold, modifier: Modifier = Modifier) {
    // One interaction source feeds the focus ring, state layer and clickable, so all three react
    // to the same press and focus events.
    val source = remember { MutableInteractionSource() }
    val structure =
        modifier
            .agentWorkWidth()
            .focusRing(source, CardShape, Palette.accent)
            .surface(SurfaceTone.Raised, CardShape)
            .stateLayer(source, Palette.ink, CardShape, StateLayerTone.Row)
            .handCursor()
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = fold.toggle,
                role = Role.Button,
            )
            .semantics {
                // Accessibility services get a collapse action when expanded and an expand action
                // otherwise. Both call the same toggle and return true to report the action as
                // handled.
                if (fold.expanded) collapse { fold.toggle(); true }
                else expand { fold.toggle(); true }
            }
            .testTag("steps-toggle")
            .padding(Spacing.step3)
    Column(
        modifier = structure,
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        WorkSummaryHeader(
            WorkSummary(fold.title, stepsSummary(StepsProgress.of(fold.steps)), true),
            trailing = {
                LifeOSIcon(
                    name = if (fold.expanded) IconName.CHEVRON_UP else IconName.CHEVRON_DOWN,
                    size = Metrics.iconSizeSm,
                    tint = Palette.inkMuted,
                )
            },
        )
        if (fold.expanded) StepList(fold.steps)
    }
}

@Composable
private fun stepsSummary(progress: StepsProgress): String =
    text(StringKeys.nativeExecutionStepsSummary, mapOf("done" to progress.done, "total" to progress.total))

/**
 * Every StepState other than Done or Active is drawn as a waiting segment.
 */
private fun StepState.segment(): SegmentTone = when (this) {
    StepState.Done -> SegmentTone.Done
    StepState.Active -> SegmentTone.Active
    else -> SegmentTone.Waiting
}

@Composable
private fun StepList(steps: List<StepItem>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
    ) {
        // Rows appear in list order, and an empty list leaves an empty column.
        steps.forEach { step -> StepRow(step) }
    }
}
