/*
 * Draws a removable filter chip in two layers: an outer Box at least a touch target high that
 * takes clicks and carries the test tag and accessibility semantics, and an inner Row that draws
 * the smaller pill with the title and a close mark. Both layers share one interaction source.
 * Pressed and focused states raised by the outer clickable are therefore drawn by the focus ring
 * and state layer on the pill rather than across the full touch area.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Arrangement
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
 * An applied filter: a labelled chip with a trailing `close` mark that calls [onRemove] when tapped.
 * The whole touch target is clickable and announced as a button labelled [removeLabel]; the visible
 * pill ([Metrics.appliedFilterHeight] high) sits centred inside it.
 */
@Composable
fun RemovableChip(
        title: String,
        removeLabel: String,
        testId: String,
        onRemove: () -> Unit,
        modifier: Modifier = Modifier
) {
    // Remembered so the same source survives recomposition; the clickable emits into it and the
    // inner pill's modifiers read from it.
    val interaction = remember { MutableInteractionSource() }
    // The default indication is set to null, so no feedback is drawn on the oversized box; the
    // pill's own state layer shows it instead.
    Box(
            modifier =
                    modifier
                            .heightIn(min = Metrics.touchTarget)
                            .handCursor()
                            .clickable(
                                    interactionSource = interaction,
                                    indication = null,
                                    onClick = onRemove
                            )
                            .testTag(testId)
                            .clearAndSetSemantics {
                                // Because semantics are cleared and reset here, the title and icon
                                // inside are not announced; only removeLabel is.
                                contentDescription = removeLabel
                                role = Role.Button
                            },
            contentAlignment = Alignment.Center
    ) {
        // Background and state layer come before padding in the chain, so they fill the whole pill
        // including its padded edges.
        Row(
                modifier =
                        Modifier
                                .heightIn(min = Metrics.appliedFilterHeight)
                                .focusRing(interaction, CircleShape, color = Palette.accent)
                                .background(Palette.surfaceSunken, CircleShape)
                                .stateLayer(interaction, color = Palette.ink, shape = CircleShape)
                                .padding(start = Spacing.n14, end = DetailMetrics.appliedFilterPaddingEnd),
                horizontalArrangement = Arrangement.spacedBy(DetailMetrics.chipMarkGap),
                verticalAlignment = Alignment.CenterVertically
        ) {
                LifeOSText(title, TextStyle.LabelL, maxLines = 1, color = Palette.ink)
                // Purely visual; the close action belongs to the whole outer box, not to this
                // icon.
                LifeOSIcon(
                        IconName.CLOSE,
                        size = Metrics.iconSizeSm,
                        tint = Palette.inkSecondary
                )
        }
    }
}
