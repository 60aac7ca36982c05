package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

/**
 * Composes nothing unless an opening is given. Once the host holds a submenu sheet, that sheet is
 * drawn in the menu's place.
 */
@Composable
fun ActionMenu(
    opening: MenuOpening?,
    onDismiss: () -> Unit,
    width: MenuWidth = MenuWidth.Regular,
    spotlight: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A null opening means closed: nothing is composed, and the host remembered below leaves
    // composition with it.
    opening ?: return
    // One sheet per presentation of this menu: dismissing the menu drops it, so a reopen
    // starts again at the root rather than inside a stale submenu.
    val host = remember(opening) { MenuHost() }

    OverlayPresenceScope {
        val sheet = host.sheet
        if (sheet != null) {
            // Replaces the menu rather than stacking beside it — one modal layer at a time.
            SubmenuSheet(sheet, onDismiss)
        } else {
            // The spotlight survives only a touch opening. Any other opening drops it, even when
            // one is passed.
            MenuLayer(
                spec = MenuSpec(opening, width, spotlight.takeIf { opening == MenuOpening.Touch }),
                host = host,
                onDismiss = onDismiss,
                content = content,
            )
        }
    }
}

/** Popup-only call shape: anchors the menu while [expanded] and hides it otherwise. */
@Composable
fun ActionMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    width: MenuWidth = MenuWidth.Regular,
    content: @Composable ColumnScope.() -> Unit,
) = ActionMenu(
    opening = if (expanded) MenuOpening.Anchor else null,
    onDismiss = onDismiss,
    width = width,
    content = content,
)

/** The width a menu of the given [width] kind is laid out at in the current window. */
@Composable
fun menuWidth(width: MenuWidth): Dp = when {
    // Intrinsic, so there is no fixed width.
    width == MenuWidth.Content -> Dp.Unspecified
    // The full window, less the stretch edge clearance on both sides.
    width == MenuWidth.Stretch -> windowWidth() - menuEdge(width) * 2
    // The window is too narrow for a regular menu: fill it, less the regular edge on both sides.
    !LocalWindowWidthClass.current.isRegular -> windowWidth() - Spacing.step5 * 2
    // Reached only on a regular-width window. On a narrow one, Wide and the default both fall
    // through to the fill above.
    width == MenuWidth.Wide -> Metrics.menuWidthWide
    else -> Metrics.menuWidth
}

/** The clearance a menu keeps from the window's edge. */
internal fun menuEdge(width: MenuWidth): Dp = if (width == MenuWidth.Stretch) Spacing.step4 else Spacing.step5
