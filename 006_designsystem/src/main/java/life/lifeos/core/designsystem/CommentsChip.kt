/*
 * Renders a tappable pill that opens a message's thread, styled by the shared focusRing, surface
 * and stateLayer modifiers. A ChatAction supplies the click handler, the spoken label and the test
 * tag.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.icons.IconName

/**
 * The thread chip under a message: the comments glyph, the [accessory] text and an unread
 * badge when [unreadCount] is above zero. A tap runs [action], which also names the chip.
 */
@Composable
fun CommentsChip(
    accessory: String,
    action: ChatAction,
    unreadCount: Int,
    modifier: Modifier = Modifier,
) {
    // One interaction source feeds the focus ring, the state layer and clickable, so all three
    // react to the same press and focus. Clickable gets no indication because stateLayer already
    // draws the feedback.
    val interaction = remember { MutableInteractionSource() }
    // Padding comes last, so the ring, the fill, the state layer and the click area all cover the
    // whole pill. mergeDescendants makes the chip a single node that is read as action.label.
    Row(
        modifier = modifier
            .heightIn(min = Metrics.chipHeight)
            .focusRing(interaction, CircleShape, Palette.accent)
            .surface(SurfaceTone.Raised, CircleShape)
            .stateLayer(interaction, Palette.ink, CircleShape)
            .handCursor()
            .clickable(interactionSource = interaction, indication = null, role = Role.Button, onClick = action.perform)
            .semantics(mergeDescendants = true) { contentDescription = action.label }
            .testTag(action.testId)
            .padding(horizontal = Spacing.step3, vertical = Spacing.step1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSIcon(IconName.MESSAGES_SQUARE, size = Metrics.iconSizeSm, tint = Palette.inkSecondary)
        LifeOSText(accessory, TextStyle.Label, color = Palette.inkSecondary, maxLines = 1)
        // A count of zero or below shows no badge.
        if (unreadCount > 0) Badge(count = unreadCount)
    }
}
