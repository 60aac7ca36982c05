package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role

import life.lifeos.core.designsystem.SelectionMark
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.Spacing

/**
 * Selectable-mode wrapper around a message bubble.
 *
 * The row is composed of two layers stacked in a [Box]:
 *
 *  - the visual layer — checkbox + bubble inside a [Row] so the
 *    checkbox sits to the LEFT of the bubble's content, which is
 *    weighted to take the remaining width;
 *  - the interaction layer — a full-row [Box] with a [toggleable]
 *    modifier, so taps on the checkbox AND anywhere else on the bubble
 *    all flip selection.
 *
 * The interaction layer carries the test tag.
 *
 * @param messageId Stable id of the row's message — used as the
 *  test-tag suffix so tests can find and toggle a specific row.
 * @param selected Whether the row is currently selected (drives the
 *  checkbox state).
 * @param onToggle Called when the row is tapped in selectable mode.
 * @param content Bubble composable.
 */
@Composable
fun SelectableRow(
    messageId: String,
    selected: Boolean,
    onToggle: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The Box takes its size from the Row alone, because the overlay uses matchParentSize and is
    // measured after the other children. The overlay must stay the last child: later children are
    // drawn on top and get pointer events first. Moving it earlier would let the bubble's own
    // handlers take the taps.
    Box(modifier = Modifier.fillMaxWidth()) {
        // Visual layer: checkbox + bubble. Never carries the tap
        // modifier; the interaction layer below does.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Spacing.step3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The mark only renders the state; the enclosing row's
            // toggle is the single tap target.
            SelectionMark(
                mark = SelectionMarkKind.Checkbox,
                selected = selected,
            )
            // The weighted box is measured after the unweighted mark, so the bubble gets whatever
            // width remains after the start padding, the mark and one step2 gap.
            Box(modifier = Modifier.weight(1f)) {
                content()
            }
        }
        // Interaction layer: full-row toggle. `toggleable` (vs
        // `clickable`) gives the row the Checkbox a11y role.
        Box(
            modifier = Modifier
                .matchParentSize()
                .toggleable(
                    value = selected,
                    role = Role.Checkbox,
                    onValueChange = { onToggle() },
                )
                .testTag("message-select-$messageId"),
        )
    }
}
