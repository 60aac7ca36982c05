package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.min

import life.lifeos.core.designsystem.icons.IconName

/**
 * Share of the window height the expanded list may take.
 */
private const val LIST_WINDOW_SHARE = 0.4f

/**
 * A turn's tool calls as one fold: a head with the title plus, when open, one
 * row per call. The open state is kept per [turn] by [ToolCallsDisclosure].
 *
 * @param calls the grouped run.
 * @param turn the turn's stable key, the fold-retention handle.
 * @param modifier Modifier for the outer column.
 */
@Composable
public fun ToolCallsFold(
    calls: ToolCalls,
    turn: String,
    modifier: Modifier = Modifier,
) {
    // Keyed by turn, so a slot reused for another turn starts from that turn's stored state
    // instead of carrying this one's.
    var open by remember(turn) { mutableStateOf(ToolCallsDisclosure.opened(turn)) }
    Column(
        // Fills the width up to the bubble's maximum width.
        modifier = modifier
            .widthIn(max = Metrics.bubbleMaxWidth)
            .fillMaxWidth()
            .testTag("tool-calls"),
        horizontalAlignment = Alignment.Start,
    ) {
        ToolCallsHead(calls.title, open) {
            open = !open
            // Stores the value after the flip, so the disclosure always holds the state now shown;
            // called before the flip, it would save the previous state.
            ToolCallsDisclosure.remember(turn, open)
        }
        if (open) ToolCallsList(calls)
    }
}

/**
 * The expanded rows in a scroll region bounded by the smaller of
 * [LayoutMetrics.xl10] and a [LIST_WINDOW_SHARE] of the window height.
 */
@Composable
private fun ToolCallsList(calls: ToolCalls) {
    // For a 500dp window the share gives 200dp, and the list is capped there unless xl10 is
    // smaller; taller content scrolls inside.
    val limit = min(LayoutMetrics.xl10, windowHeight() * LIST_WINDOW_SHARE)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = limit)
            .verticalScroll(rememberScrollState()),
    ) {
        // The run's model calls once, as a header above the rows.
        calls.models?.let { ModelCallRows(it, compact = false) }
        calls.lines.forEach { line ->
            when (line) {
                is ToolCallLine.Call ->
                    StepRow(
                        line.step,
                        // The row is read out as the call's spoken text only.
                        modifier =
                            Modifier
                                .testTag("tool-call")
                                .clearAndSetSemantics { contentDescription = line.spoken },
                    )
                // The model's prose between two calls: a plain text row.
                is ToolCallLine.Reply ->
                    ToolCallReply(line.text)
            }
        }
        // The omitted note follows the last row and appears only when omitted is non-null.
        calls.omitted?.let { ToolCallsNote(it, testId = "tool-calls-omitted") }
    }
}

/**
 * The model's interleaved prose between tool calls, as body text in the
 * fold's list.
 */
@Composable
private fun ToolCallReply(text: String) {
    LifeOSText(
        text = text,
        style = TextStyle.BodyS,
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(vertical = Spacing.step1)
                .testTag("tool-call-reply"),
        color = Palette.inkSecondary,
    )
}

/** The fold head: the title plus a chevron showing whether the fold is open. */
@Composable
private fun ToolCallsHead(
    title: String,
    open: Boolean,
    toggle: () -> Unit,
) {
    // One interaction source feeds the focus ring, the state layer and the click, so all three
    // react to the same press and focus; the click passes no indication because the state layer
    // draws it.
    val interaction = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .focusRing(interaction, TileShape, Palette.accent)
            .stateLayer(interaction, Palette.ink, TileShape, StateLayerTone.Row)
            .handCursor()
            .clickable(interaction, null, role = Role.Button, onClick = toggle)
            // Exposes the fold as an expand/collapse action.
            .semantics {
                // Only the action matching the current state is exposed: collapse while open,
                // expand while closed. Each calls the same toggle as a tap and returns true to
                // report it handled.
                if (open) {
                    collapse {
                        toggle()
                        true
                    }
                } else {
                    expand {
                        toggle()
                        true
                    }
                }
            }
            .testTag("tool-calls-toggle")
            .padding(vertical = Spacing.step1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The chevron points up while open and down while closed.
        LifeOSText(title, TextStyle.BodyS, color = Palette.inkSecondary)
        LifeOSIcon(
            if (open) IconName.CHEVRON_UP else IconName.CHEVRON_DOWN,
            size = Metrics.iconSizeSm,
            tint = Palette.inkMuted,
        )
    }
}
