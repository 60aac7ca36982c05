/*
 * Draws a full-width clickable row with a small bordered circle holding a plus icon, wrapped in an
 * end-side tooltip that shows the label. The outer row takes the clicks and the accessibility
 * semantics. The inner circle draws all visual feedback. Both share one interaction source, so
 * hover, press and focus on the wide row still light up the small circle.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

import life.lifeos.core.designsystem.icons.IconName

/**
 * The bordered-circle "+" of a rail section. A hover tooltip
 * (to the end of the button) plus a bare [contentDescription] as its
 * accessible name.
 */
@Composable
fun RailAddButton(
    label: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps one source across recompositions, so the press and hover state seen by the
    // inner focus ring and state layer stays tied to the outer clickable.
    val interaction = remember { MutableInteractionSource() }
    // The indication is null, so no ripple spans the full width; the inner circle draws the
    // feedback instead. clearAndSetSemantics drops the children's semantics, so only the label and
    // the Button role are exposed.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(Metrics.railAddHeight)
            .handCursor()
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .testTag(testId)
            .clearAndSetSemantics { contentDescription = label; role = Role.Button },
        contentAlignment = Alignment.Center,
    ) {
        // Tooltip opens to the end side of the button.
        TooltipArea(label, placement = TooltipPlacement.End) {
            Box(
                modifier = Modifier
                    .size(Metrics.railAddButton)
                    .focusRing(interaction, CircleShape, Palette.accent)
                    .background(Palette.surface, CircleShape)
                    .border(Spacing.hair, Palette.borderSubtle, CircleShape)
                    .stateLayer(interaction, Palette.ink, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The icon adds no accessible text because the outer row's semantics replace it.
                LifeOSIcon(IconName.PLUS, size = Metrics.iconSizeSm, tint = Palette.inkMuted)
            }
        }
    }
}
