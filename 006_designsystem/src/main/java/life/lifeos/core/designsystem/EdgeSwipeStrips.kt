/*
 * Draws the action buttons that a swiped row reveals at its left or right edge. The public strip
 * pins itself to one side of the enclosing box. It then lays out its actions in a row whose width
 * follows the shared EdgeSwipeState's settled geometry and live drag offset. Each button picks its
 * fill and ink from the action's flags, and a tap closes the swipe before the action runs.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import kotlin.math.roundToInt

// Width of every non-primary swipe button.
val SwipeButtonWidth = Metrics.rowMaxHeight

// One side's strip, aligned to that side's edge of the row. Every action is a
// short labelled button whose icon sits over a small circular fill, and the
// primary action takes the remaining width.
@Composable
fun BoxScope.EdgeSwipeStrip(
    state: EdgeSwipeState,
    actions: List<SwipeAction>,
    side: EdgeSide,
) {
    // With no actions nothing is composed, so no strip or measuring happens for that side.
    if (actions.isEmpty()) return
    // AbsoluteAlignment ignores layout direction, so Left stays the physical left edge in
    // right-to-left locales as well.
    val alignment = if (side == EdgeSide.Left) AbsoluteAlignment.Left else AbsoluteAlignment.Right
    // matchParentSize takes the row's bounds without changing the parent's size, and
    // wrapContentWidth lets the narrower strip sit against the chosen edge.
    SwipeStrip(
        strip = StripSpec(actions, side),
        state = state,
        modifier = Modifier
            .matchParentSize()
            .wrapContentWidth(alignment),
    )
}

@Composable
private fun SwipeStrip(
    strip: StripSpec,
    state: EdgeSwipeState,
    modifier: Modifier,
) {
    // Arrangement.Absolute.Left packs buttons from the physical left whatever the layout
    // direction, matching the absolute alignment above.
    Row(
        modifier = modifier
            .fillMaxHeight()
            .stripWidth(state, strip.side),
        horizontalArrangement = Arrangement.Absolute.Left,
        verticalAlignment = Alignment.Top,
    ) {
        for (action in strip.ordered) {
            // Identity comparison, so an equal but distinct action object is laid out as an
            // ordinary fixed-width button.
            val isPrimary = action === strip.primary
            val slotModifier = when {
                // The weighted slot takes whatever width the strip has beyond the fixed buttons,
                // so the primary button widens as the drag reveals more.
                isPrimary -> Modifier.weight(1f)
                else -> Modifier.width(SwipeButtonWidth)
            }
            // Keyed on both state and action so the handler is rebuilt only when either changes.
            val onClick = remember(state, action) {
                {
                    // The swipe is closed first and the action performed second, in that order, on
                    // every tap.
                    state.close()
                    action.perform()
                }
            }
            SwipeButton(action, slotModifier, onClick)
        }
    }
}

// Forces the strip to the wider of its settled width for this side and the
// currently revealed drag offset.
private fun Modifier.stripWidth(state: EdgeSwipeState, side: EdgeSide): Modifier = layout { measurable, constraints ->
    val shown = if (side == EdgeSide.Left) state.offset else -state.offset
    // For example, a settled width of 160 with offset 220 gives 220, while offset 40 keeps 160.
    // The right side negates the offset, so -220 also shows 220.
    val width = maxOf(state.geometry.width(side), shown).roundToInt()
    // Min and max are both pinned, so the row gets exactly this width whatever the incoming
    // constraints allow.
    val placeable = measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
    // Placed at the origin; edge alignment comes from wrapContentWidth in the caller.
    layout(placeable.width, placeable.height) { placeable.place(0, 0) }
}

@Composable
private fun SwipeButton(
    action: SwipeAction,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // One source feeds the clickable, focus ring and state layer, so all three react to the same
    // presses and focus.
    val interaction = remember { MutableInteractionSource() }
    val look = buttonLook(action)
    // The icon sits over a small circular fill and the title beneath it on one line.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .handCursor()
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            .testTag(action.testId)
            .padding(horizontal = Spacing.step1),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(Metrics.buttonCompactHeight)
                .focusRing(interaction, CircleShape, Palette.accent)
                .background(look.fill, CircleShape)
                .stateLayer(interaction, look.ink, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSIcon(action.icon, tint = look.ink)
        }
        // Limited to one ellipsized line so a long title cannot push the button taller.
        LifeOSText(
            text = action.title,
            style = TextStyle.Caption,
            color = Palette.inkSecondary,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// The button's ink sits on its fill colour. Destructive wins over tone.
@Composable
private fun buttonLook(action: SwipeAction): ButtonLook = if (action.destructive) {
    // Checked before tone, so a destructive action gets the danger fill whatever its tone.
    ButtonLook(Palette.danger, Palette.onAccent)
} else if (action.tone == SwipeTone.Accent) {
    ButtonLook(Palette.accent, Palette.onAccent)
} else if (action.tone == SwipeTone.Warning) {
    ButtonLook(Palette.warning, Palette.onAccent)
} else if (action.tone == SwipeTone.Info) {
    ButtonLook(Palette.info, Palette.onAccent)
} else {
    // Any tone not matched above falls back to a secondary-ink fill with inverse ink.
    ButtonLook(Palette.inkSecondary, Palette.inkInverse)
}
