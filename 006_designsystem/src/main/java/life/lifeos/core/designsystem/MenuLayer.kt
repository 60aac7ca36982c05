package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionOnScreen
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.round
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.unit.LayoutDirection

/**
 * Anchored menu shown in a window-wide popup. The anchor is the parent's rect on
 * screen; the menu is placed in the popup's own frame, and a scrim under it closes
 * the menu on an outside tap. [host] is provided to the menu as [LocalMenuHost].
 */
@Composable
fun MenuLayer(
    spec: MenuSpec,
    host: MenuHost,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Stays null until the first layout pass reports the parent's rect; until then no menu is
    // placed.
    var anchor by remember { mutableStateOf<IntRect?>(null) }
    // The zero-size Spacer only reads where it sits; the anchor is its parent's rect on screen,
    // not the Spacer's own.
    Spacer(
        Modifier.onGloballyPositioned { coordinates ->
            anchor = coordinates.parentLayoutCoordinates?.screenRect()
        },
    )
    // Outside taps are left to the scrims below, so clicking outside must not dismiss the popup a
    // second time.
    Popup(
        popupPositionProvider = WindowOrigin,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true, dismissOnClickOutside = false),
    ) {
        // The popup layer's top-left on screen. Anchor rects are in screen space and must be
        // shifted by this offset before placing.
        var layer by remember { mutableStateOf<IntOffset?>(null) }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { layer = it.positionOnScreen().round() },
        ) {
            // Stretch menus dim the screen, spotlight menus use the scrim's default
            // color, and other menus catch outside taps on a transparent sweep.
            when {
                spec.width == MenuWidth.Stretch ->
                    Scrim(onDismiss, "menu-scrim", Palette.scrim.copy(alpha = Opacity.scrim))

                spec.spotlight != null ->
                    Scrim(onDismiss, "menu-scrim")

                else ->
                    Scrim(onDismiss, "menu-outside", Color.Transparent)
            }
            val at = layer
            val rect = anchor
            // Both offsets are needed, so on the first frame only the scrim is drawn.
            if (at != null && rect != null) {
                CompositionLocalProvider(LocalMenuHost provides host) {
                    // For example, an anchor at (300, 500) on screen with the layer at (0, 80)
                    // ends up at (300, 420) in the layer.
                    MenuPlacement(spec, rect.translate(-at.x, -at.y), at, content)
                }
            }
        }
    }
}

/**
 * Lays out the optional spotlight copy of the anchor, the menu card and an open
 * submenu in the popup's frame. [anchor] is already relative to [origin], the
 * popup layer's position on screen.
 */
@Composable
private fun MenuPlacement(
    spec: MenuSpec,
    anchor: IntRect,
    origin: IntOffset,
    content: @Composable ColumnScope.() -> Unit,
) {
    val density = LocalDensity.current
    val pointer = (spec.opening as? MenuOpening.Pointer)?.offset
    val above = spec.opening == MenuOpening.Above
    // A menu opened at the pointer gets no gap, because its position already comes from the
    // pointer offset.
    val placement = remember(density, pointer, spec.width, above) {
        with(density) {
            AnchoredPlacement(
                gap = if (pointer == null) Spacing.step2.roundToPx() else 0,
                edge = menuEdge(spec.width).roundToPx(),
                pointer = pointer,
                prefersAbove = above,
            )
        }
    }
    val beside = remember(density) {
        with(density) {
            SubmenuPlacement(
                Metrics.menuPadding.roundToPx(),
                Spacing.step1.roundToPx(),
                Spacing.step5.roundToPx(),
            )
        }
    }
    val host = LocalMenuHost.current
    val submenu = host?.submenu
    Layout(
        contents = listOf(
            { spec.spotlight?.let { LiftedAnchor(it, bare = spec.width == MenuWidth.Stretch) } },
            { MenuCard(menuWidth(spec.width), Modifier, true, content) },
            { submenu?.let { SubmenuCard(it) } },
        ),
        modifier = Modifier.fillMaxSize(),
    ) { (lifted, card, nested), constraints ->
        val free = constraints.copy(minWidth = 0, minHeight = 0)
        val window = IntSize(constraints.maxWidth, constraints.maxHeight)
        // The copy is held to the anchor's exact width but may grow taller than the anchor.
        val rail = lifted.firstOrNull()?.measure(
            Constraints(minWidth = anchor.width, maxWidth = anchor.width, minHeight = anchor.height),
        )
        // MenuCard always emits, so the card's measurable list is never empty.
        val panel = card.first().measure(free)
        val inner = nested.firstOrNull()?.measure(free)
        // The submenu's parent item, moved from screen space into this layer's frame.
        val item = submenu?.item?.translate(-origin.x, -origin.y)
        // With a spotlight copy, the card is placed against the copy's measured height.
        val footprint = rail?.let { anchor.copy(bottom = anchor.top + it.height) } ?: anchor
        layout(window.width, window.height) {
            if (rail != null) rail.place(anchor.left, anchor.top)
            panel.place(
                placement.calculatePosition(
                    footprint,
                    window,
                    layoutDirection,
                    IntSize(panel.width, panel.height),
                ),
            )
            // The submenu is placed only when both its card and its parent item's rect are
            // present.
            if (inner != null && item != null) {
                inner.place(beside.place(item, window, IntSize(inner.width, inner.height)))
            }
        }
    }
}

/**
 * The spotlight copy of the anchor, drawn on the surface plane unless [bare]. It
 * sinks pointer input and exposes only the "menu-spotlight" test tag.
 */
@Composable
private fun LiftedAnchor(spotlight: @Composable () -> Unit, bare: Boolean) {
    val modifier = (if (bare) Modifier else Modifier.background(Palette.surface))
        .pointerSink()
        .clearAndSetSemantics { testTag = "menu-spotlight" }
    Box(modifier) {
        CompositionLocalProvider(LocalOnSurface provides true) { spotlight() }
    }
}

/** The rect of these coordinates on screen. */
fun LayoutCoordinates.screenRect(): IntRect =
    IntRect(positionOnScreen().round(), size)

/** Puts the popup layer at the window's top-left, so it spans the whole window. */
private object WindowOrigin : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = IntOffset.Zero
}
