/*
 * Draws a dropdown opener: a row with the current value and a chevron that calls onClick when
 * tapped. One interaction source feeds the focus ring, the state layer and the clickable, so focus
 * and press feedback follow the same input. The default indication is null, so the state layer is
 * the only press feedback. Descendant semantics are merged so accessibility reports the whole
 * control as one node, with label as its description and value as its state.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.icons.IconName

/**
 * A dropdown-list opener: the current [value] beside a compact chevron in a
 * pill-shaped, focusable control, described by [label] with [value] as its state.
 */
@Composable
internal fun SelectButton(
    value: String,
    label: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same source survives recomposition; a new one each time would drop focus
    // and press state mid-gesture.
    val interaction = remember { MutableInteractionSource() }
    Row(
        modifier =
            modifier
                .heightIn(min = Metrics.touchTarget)
                .focusRing(interaction, PillShape, Palette.accent)
                .stateLayer(interaction, Palette.ink, PillShape)
                .handCursor(true)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    role = Role.DropdownList,
                    onClick = onClick,
                ).semantics(mergeDescendants = true) {
                    // Setting these on the merged node lets the label describe the control while
                    // the shown value is reported as its state.
                    contentDescription = label
                    stateDescription = value
                }.testTag(testId)
                .padding(horizontal = Spacing.step1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One line with an ellipsis keeps a long value from wrapping and making the pill taller.
        LifeOSText(
            text = value,
            style = TextStyle.Button,
            color = Palette.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Drawn at the compact icon size in secondary ink, so the value text stays the main
        // content.
        LifeOSIcon(
            IconName.CHEVRON_DOWN,
            size = Metrics.iconSizeCompact,
            tint = Palette.inkSecondary,
        )
    }
}
