package life.lifeos.core.designsystem

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.icons.IconName

/**
 * Degrees, not radians.
 */
private const val HALF_TURN = 180f

/** A controlled expand/collapse row: the caller owns [open] and flips it through [toggle].
 *  The expanded state is exposed to accessibility services as an expand/collapse action. */
@Composable
fun DisclosureRow(
    title: String,
    open: Boolean,
    testId: String,
    modifier: Modifier = Modifier,
    toggle: () -> Unit,
) {
    // One remembered source feeds the focus ring, state layer and click handling, so all three
    // react to the same press, hover and focus. Indication is null because the state layer draws
    // that feedback.
    val rowSource = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.touchTarget)
            // Hover/press state layer fills the whole row, plus the keyboard focus ring and the
            // hand cursor.
            .focusRing(rowSource, InlineCardShape, Palette.accent)
            .stateLayer(rowSource, Palette.ink, InlineCardShape, tone = StateLayerTone.Row)
            .handCursor()
            .clickable(
                interactionSource = rowSource,
                indication = null,
                role = Role.Button,
                onClick = toggle,
            )
            // The expand/collapse action is the single source of the disclosed state.
            .semantics {
                if (open) {
                    // Returning true marks the action as handled. The row only changes state once
                    // the caller flips open and recomposes.
                    collapse { toggle(); true }
                } else {
                    expand { toggle(); true }
                }
            }
            .testTag(testId)
            .padding(vertical = Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight makes the title take the spare width, pinning the chevron to the end.
        LifeOSText(title, TextStyle.LabelL, color = Palette.ink, modifier = Modifier.weight(1f))
        DisclosureChevron(open)
    }
}

@Composable
private fun DisclosureChevron(open: Boolean) {
    // The chevron turns half a revolution between collapsed and expanded.
    val turn by animateFloatAsState(
        targetValue = if (open) HALF_TURN else 0f,
        animationSpec = Motion.standard(reduceMotion()),
        label = "disclosure-chevron",
    )
    // Exact float equality is intended here: the chevron only reaches 180 once the animation
    // settles. In between, the down glyph is drawn rotated, so at 90 it points sideways.
    val icon = if (turn == HALF_TURN) IconName.CHEVRON_UP else IconName.CHEVRON_DOWN
    // Rotation is applied only mid-transition; at rest the matching glyph is drawn unrotated.
    val moving = turn != 0f && turn != HALF_TURN
    LifeOSIcon(
        icon,
        modifier = if (moving) Modifier.rotate(turn) else Modifier,
        size = Metrics.iconSizeCompact,
        tint = Palette.inkMuted,
    )
}
