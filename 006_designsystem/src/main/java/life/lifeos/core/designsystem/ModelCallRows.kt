/*
 * Turns a model-call list into Compose rows. ModelCallRows routes each line by its kind: steps go
 * to StepRow with a caption built from the outcome, and opinions go to a collapsible row. Grouped
 * notes come after all the lines. ModelCallsLive wraps the same rows, in compact form, inside one
 * live region. For an opinion, a saveable open flag keyed by the line id drives the click handler,
 * the accessibility expand or collapse action, the chevron angle and whether the body is composed
 * at all.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.icons.IconName

/**
 * Renders a model-call list — steps plus any grouped notes — as vertical rows.
 */
@Composable
fun ModelCallRows(calls: ModelCallList, compact: Boolean) {
    // Every line renders before any note, so notes always sit below the last row.
    calls.lines.forEach { ModelCallRow(it, compact) }
    calls.notes.forEach { ToolCallsNote(it.text, it.testId) }
}

/**
 * The live line block: the rows in compact form, announced politely as one
 * live region under the given label.
 */
@Composable
fun ModelCallsLive(calls: ModelCallList, label: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .widthIn(max = Metrics.bubbleMaxWidth)
            .fillMaxWidth()
            .semantics(mergeDescendants = false) {
                contentDescription = label
                // Merging is off, so the children stay separate accessibility nodes under the
                // label, and Polite announces updates without cutting into current speech.
                liveRegion = LiveRegionMode.Polite
            }
            .testTag("model-calls-live")
            .padding(vertical = Spacing.step1),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) { ModelCallRows(calls, compact = true) }
}

@Composable
private fun ModelCallRow(line: ModelCallLine, compact: Boolean) {
    // The test tag depends on compact, so tests can tell live rows apart from rows in the full
    // list.
    val tag = if (compact) "live-model-call" else "model-call"
    // The kind is read into a local val so each when branch can smart-cast it and read its state
    // or text.
    val kind = line.kind
    when (kind) {
        is ModelCallKind.Step ->
            StepRow(
                step = StepItem(line.id, line.identity, kind.state),
                modifier = Modifier.semantics(mergeDescendants = true) {}.testTag(tag),
                caption = StepCaption(line.outcome, compact),
            )

        is ModelCallKind.Opinion -> OpinionRow(line, kind.text, compact, tag)
    }
}

/**
 * One model's opinion, collapsed by default to a heading row: the chevron,
 * its name, and its outcome. Tapping the row expands the opinion underneath.
 */
@Composable
private fun OpinionRow(line: ModelCallLine, text: OpinionText, compact: Boolean, tag: String) {
    // Keying by line.id with rememberSaveable keeps the flag across configuration changes and
    // starts a fresh, collapsed state if a different line takes this slot.
    var open by rememberSaveable(line.id) { mutableStateOf(false) }
    val toggle = { open = !open }
    // The focus ring, state layer and clickable share this one source so they react to the same
    // presses and focus. Indication is null because the state layer draws the press feedback.
    val interaction = remember { MutableInteractionSource() }
    Column(modifier = Modifier.fillMaxWidth().testTag(tag)) {
        // The click label flips with the open flag, so a screen reader names the action a tap will
        // take.
        val touch = Modifier
            .heightIn(min = Metrics.touchTarget)
            .focusRing(interaction, TileShape, Palette.accent)
            .stateLayer(interaction, Palette.ink, TileShape, StateLayerTone.Row)
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClickLabel = if (open) text.hide else text.show,
                role = Role.Button,
                onClick = toggle,
            )
        OpinionHeading(
            line = line,
            compact = compact,
            modifier = touch
                .semantics(mergeDescendants = false) {
                    // Only the action that matches the current state is exposed. Both run the same
                    // toggle and return true to report the action as handled.
                    if (open) collapse { toggle(); true } else expand { toggle(); true }
                }
                .testTag("model-opinion-toggle"),
            chevron = { OpinionChevron(open) },
        )
        // The body leaves composition while folded, but the open flag outlives it.
        if (open) OpinionBody(text)
    }
}

/**
 * The expanded opinion, indented to read under its model's name. The answer
 * is selectable; without one, the placeholder shows in its place.
 */
@Composable
private fun OpinionBody(text: OpinionText) {
    // The start inset equals the small icon size plus the heading's gap, so the body lines up with
    // the model name rather than the chevron.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Metrics.iconSizeSm + Spacing.step2, top = Spacing.step1, bottom = Spacing.step1),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        val answer = text.answer
        // The answer wins over the placeholder. If both are null, nothing shows in this slot. Both
        // branches use the same test tag.
        if (answer != null) {
            SelectionContainer {
                LifeOSText(
                    answer, TextStyle.BodyS, Modifier.fillMaxWidth().testTag("model-opinion-answer"),
                    color = Palette.ink,
                )
            }
        } else {
            val placeholder = text.placeholder
            if (placeholder != null) {
                LifeOSText(
                    placeholder, TextStyle.BodyS, Modifier.testTag("model-opinion-answer"),
                    color = Palette.inkSecondary,
                )
            }
        }
        // The truncation caption does not depend on the branch above, so it can follow the answer,
        // the placeholder or neither.
        val truncation = text.truncation
        if (truncation != null) {
            LifeOSText(
                truncation, TextStyle.Caption, Modifier.testTag("model-opinion-truncated"),
                color = Palette.inkSecondary,
            )
        }
    }
}

/**
 * The row's heading: a chevron, then the model's name over its outcome. In
 * compact rows the name is kept to one line.
 */
@Composable
private fun OpinionHeading(line: ModelCallLine, compact: Boolean, modifier: Modifier, chevron: @Composable () -> Unit) {
    // The merged node sits after the caller's modifier, which carries the click and expand
    // actions, so the chevron, name and outcome read as one focusable item.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {}
            .padding(vertical = Spacing.step1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        chevron()
        // weight(1f) gives the text all the width left after the chevron, so ellipsis cuts at the
        // row's edge.
        Column(modifier = Modifier.weight(1f)) {
            // With compact off, maxLines is Int.MAX_VALUE, so a long name wraps instead of being
            // cut.
            LifeOSText(
                line.identity,
                TextStyle.BodyS,
                color = Palette.inkSecondary,
                maxLines = if (compact) 1 else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis,
            )
            LifeOSText(line.outcome, TextStyle.Caption, color = Palette.inkSecondary)
        }
    }
}

/** Points down when expanded, to the right when folded — a plain drill-in. */
private const val QUARTER_TURN = 90f

@Composable
private fun OpinionChevron(open: Boolean) {
    // The angle goes to 90 degrees when open and 0 when folded. With reduced motion, snap jumps
    // straight to the target.
    val turn by animateFloatAsState(
        targetValue = if (open) QUARTER_TURN else 0f,
        animationSpec = if (reduceMotion()) snap() else Motion.ease(),
        label = "model-opinion-chevron",
    )
    LifeOSIcon(
        IconName.CHEVRON_RIGHT,
        modifier = Modifier.rotate(turn),
        size = Metrics.iconSizeSm,
        tint = Palette.inkMuted,
    )
}

/**
 * A grouped note: one muted, small line, indented to sit under the row text.
 * Not interactive.
 */
@Composable
fun ToolCallsNote(text: String, testId: String) {
    // The same start inset as the opinion body keeps notes aligned with the row text.
    LifeOSText(
        text,
        TextStyle.BodyS,
        Modifier.padding(start = Metrics.iconSizeSm + Spacing.step2).testTag(testId),
        color = Palette.inkFaint,
    )
}
