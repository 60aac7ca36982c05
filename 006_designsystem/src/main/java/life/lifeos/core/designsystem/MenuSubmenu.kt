package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics

import life.lifeos.core.designsystem.icons.IconName

/**
 * The menu's host, supplied where a menu is composed. It shows a [MenuSubmenu]'s panel beside
 * its row on regular widths and a sheet on compact widths. Without a host, the submenu raises
 * its own sheet.
 */
val LocalMenuHost = staticCompositionLocalOf<MenuHost?> { null }

/**
 * A [MenuItem] that opens a nested [MenuCard] to its side. The panel opens through a tooltip
 * trigger after a short delay and pins on Right-arrow or click; Left closes it and returns
 * focus to this row. On compact widths it raises a sheet instead.
 */
@Composable
fun MenuSubmenu(
    text: MenuItemText,
    testId: String,
    icon: IconName? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val host = LocalMenuHost.current
    val trigger = rememberTooltipTrigger(240L)
    // Keyed on the trigger only, so the request and its FocusRequester outlive recompositions and
    // Left can always return focus to this same row.
    val request = remember(trigger) {
        SubmenuRequest(
            title = text.title,
            testId = testId,
            trigger = trigger,
            returnFocus = FocusRequester(),
        )
    }
    // The content can change between compositions; keep the request's copy current.
    SideEffect { request.content = content }

    val compact = !LocalWindowWidthClass.current.isRegular
    // Reruns whenever the host, the trigger's visibility or the width class changes; once the
    // trigger hides, the panel is withdrawn whatever the width.
    LaunchedEffect(host, trigger.visible, compact) {
        when {
            // Without a host this does nothing; the sheet composed below covers that case.
            host == null -> Unit
            // Compact is tested before plain visibility, so a visible trigger on a compact width
            // always goes to a sheet, never a side panel.
            compact && trigger.visible -> host.showSheet(request)
            trigger.visible -> host.show(request)
            else -> host.withdraw(request)
        }
    }

    SubmenuItem(text = text, icon = icon, request = request)

    // Dismissing hides the trigger, which turns visible false and removes this sheet from
    // composition.
    if (host == null && trigger.visible) {
        SubmenuSheet(request = request, onDismiss = trigger::hide)
    }
}

/**
 * The row half: a [MenuItem] that reports where it sits, opens the submenu through its tooltip
 * trigger, and pins it on click or Right-arrow.
 */
@Composable
private fun SubmenuItem(text: MenuItemText, icon: IconName?, request: SubmenuRequest) {
    val trigger = request.trigger
    // The row takes a 6% ink tint only while its submenu is open.
    val expanded = if (trigger.visible) Palette.ink.copy(alpha = Opacity.stateExpanded) else Color.Transparent
    // The open highlight follows the menu item's shape, or fills the row when there is none.
    val shape = LocalMenuItemShape.current ?: RectangleShape
    // The row's screen rect is stored on the request so the host can place the panel beside it.
    Box(
        Modifier
            .fillMaxWidth()
            .onGloballyPositioned { request.item = it.screenRect() }
            .background(expanded, shape)
            .tooltipTrigger(trigger, hoverDelay = 240L, holds = false)
            .onPreviewKeyEvent { event ->
                val opened = event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight
                // Returning true consumes Right so it opens the submenu instead of moving focus;
                // other keys pass on.
                if (opened) trigger.pin()
                opened
            },
        contentAlignment = Alignment.CenterEnd,
    ) {
        MenuItem(
            text = text,
            testId = request.testId,
            onClick = trigger::pin,
            modifier = Modifier.focusRequester(request.returnFocus),
            icon = icon,
        )
        // The trailing disclosure mark, hidden from accessibility.
        LifeOSIcon(
            name = IconName.CHEVRON_RIGHT,
            modifier = Modifier.padding(end = Spacing.step4).clearAndSetSemantics {},
            size = Metrics.iconSizeCompact,
            tint = Palette.inkFaint,
        )
    }
}

/**
 * The panel half, shown by the host: a [MenuCard] that holds the trigger open while the pointer
 * is over it, and answers Left by closing and returning focus to the row.
 */
@Composable
fun SubmenuCard(request: SubmenuRequest) {
    val trigger = request.trigger
    Box(
        Modifier
            .holdsOpen(trigger)
            .onPreviewKeyEvent { event ->
                val retreated = event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft
                // Left is consumed only on key-down; other keys reach the panel's items.
                if (retreated) {
                    trigger.hide()
                    request.returnFocus.requestFocus()
                }
                retreated
            }
            .testTag("${request.testId}-submenu"),
        contentAlignment = Alignment.TopStart,
    ) {
        MenuCard(
            width = Metrics.submenuWidth,
            modifier = Modifier,
            takesFocus = trigger.pinned,
            content = request.content,
        )
    }
}

/** A sheet holding the submenu's content, headed by the item's own title. */
@Composable
fun SubmenuSheet(request: SubmenuRequest, onDismiss: () -> Unit) {
    LifeOSSheet(onDismiss = onDismiss, head = SheetHead(request.title)) {
        // Items here are sheet rows, so the menu item shape is cleared.
        CompositionLocalProvider(LocalMenuItemShape provides null) {
            // The content runs in the sheet's own scope rather than a MenuCard's.
            request.content(this)
        }
    }
}
