package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

import life.lifeos.core.designsystem.icons.IconName

/**
 * **The left rail.** A column the width of the folder rail, filling the height: a fixed
 * [header], a scrolling middle of [items], and a fixed [footer]. Up/down arrow keys move focus
 * within it.
 *
 * The three slots are [header], [items] and [footer]; [header] and [footer] default to empty.
 */
@Composable
fun SourceRail(
    modifier: Modifier = Modifier,
    header: @Composable ColumnScope.() -> Unit = {},
    footer: @Composable ColumnScope.() -> Unit = {},
    items: @Composable ColumnScope.() -> Unit,
) {
    // Arrow keys move focus inside the rail. Only {up, down} on key-down; the event is consumed
    // only when focus actually moved.
    val focus = LocalFocusManager.current
    // Keyed on the focus manager so the handler is rebuilt only when it changes, keeping the key
    // modifier stable across recompositions.
    val onKey = remember(focus) {
        { keyEvent: KeyEvent ->
            if (keyEvent.type != KeyEventType.KeyDown) {
                // Key-up and other event types are never consumed, so they still reach handlers
                // further up.
                false
            } else {
                val direction = keyEvent.key.railStep()
                // Non-arrow keys skip moveFocus entirely. When moveFocus returns false, for
                // example at the first or last focusable item, the event is left unconsumed and
                // bubbles to ancestors.
                direction != null && focus.moveFocus(direction)
            }
        }
    }
    // Background comes before the bottom padding, so the canvas color also fills the padded strip.
    Column(
        modifier = modifier
            .width(LayoutMetrics.folderRailWidth)
            .fillMaxHeight()
            .background(Palette.canvas)
            .padding(bottom = Spacing.step3)
            .onKeyEvent(onKey),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        header()
        // weight(1f) gives this column whatever height header and footer leave, so only the items
        // scroll while header and footer stay pinned. The bounded height from fillMaxHeight is
        // what lets verticalScroll work here.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            items()
        }
        footer()
    }
}

/** Rail's cycle keys — down/up and nothing else. */
private fun Key.railStep(): FocusDirection? =
    when (this) {
        // Left and right are deliberately unmapped, so they pass through the rail untouched.
        Key.DirectionDown -> FocusDirection.Down
        Key.DirectionUp -> FocusDirection.Up
        else -> null
    }

/**
 * **The menu button** — an icon-only menu button named by [label], centered, with step-3 above
 * and step-2 below.
 */
@Composable
fun RailMenu(
    label: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = Spacing.step3, bottom = Spacing.step2),
        contentAlignment = Alignment.Center,
    ) {
        IconButton(IconName.MENU, label, testId, onClick)
    }
}

/**
 * **The account tab** — a clickable row of [Metrics.railAccountHeight] with a hand cursor,
 * showing the avatar with a circular focus ring in the accent color. Its tooltip shows [label],
 * placed at the end. Its semantics are cleared and replaced by a button described by [label].
 */
@Composable
fun RailAccount(
    avatar: AvatarContent,
    label: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same source is handed to both clickable and focusRing, so the avatar's ring follows the
    // box's focus and presses. Indication is null, so no other highlight is drawn.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(Metrics.railAccountHeight)
            .handCursor()
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .testTag(testId)
            .clearAndSetSemantics {
                // Child semantics from the tooltip and avatar are dropped, so accessibility
                // services see a single button named by label.
                contentDescription = label
                role = Role.Button
            },
        contentAlignment = Alignment.Center,
    ) {
        TooltipArea(text = label, placement = TooltipPlacement.End) {
            AvatarStamp(
                avatar,
                Modifier.focusRing(source = interaction, shape = CircleShape, color = Palette.accent),
                AvatarSize.Md,
            )
        }
    }
}
