/*
 * Draws a horizontally scrolling row of source chips with a caption layer over it, and highlights
 * the chip that the caption carousel currently shows. StripAnchors is the shared state: the outer
 * box writes its frame into it, each chip writes its position into it, and PlaceCaptionLayer and
 * the lifted chip in the long-press menu read it. A long press on a chip that has a menu opens an
 * ActionMenu, which spotlights a lifted copy of that chip along with its caption and dots.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.LayoutDirection

private const val SOURCE_HOLD_MILLIS = 450L

/**
 * Horizontally scrolling strip of source chips with a caption layer above it.
 */
@Composable
fun <ID: Any> SourceChipStrip(
    spec: SourceStripSpec<ID>,
    onSelect: (ID) -> Unit,
    swipe: FolderSwipeState?,
    modifier: Modifier = Modifier,
    menu: (@Composable ColumnScope.(ID, () -> Unit) -> Unit)? = null,
) {
    val scroll = rememberScrollState()
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Keyed on scroll and rtl, so a new scroll state or a change of layout direction starts a
    // fresh set of anchors.
    val anchors = remember(scroll, rtl) { StripAnchors<ID>(scroll, rtl) }
    // The highlighted chip follows the caption the carousel currently shows.
    val active by remember(spec.stops, swipe) {
        // Readers are invalidated only when the resulting chip id changes, so swipe updates that
        // keep the same shown chip do not recompose the strip.
        derivedStateOf { CaptionCarousel.of(spec.stops, swipe).shown?.chip }
    }
    val caption = with(LocalDensity.current) {
        // Converts the caption text's line height to dp so the top padding can reserve exactly one
        // caption line.
        textStyle(TextStyle.Caption).lineHeight.toDp()
    }
    // The padding leaves room above the chips for the caption and its gap, and room below them for
    // the gap and the dot row, each edged by step2.
    val top = Spacing.step2 + caption + DetailMetrics.placeCaptionGap
    val bottom = DetailMetrics.placeCaptionGap + DetailMetrics.placeDot + Spacing.step2

    Box(
        modifier
            .fillMaxWidth()
            .onPlaced { anchors.frame = it },
    ) {
        StripRow(
            Modifier,
            PaddingValues(Spacing.step4, top, Spacing.step4, bottom),
            Palette.surface,
            scroll,
        ) {
            // Only the chips get the replaced view configuration, so their long-press timing comes
            // from HoldViewConfiguration while the add button keeps the base one.
            HoldTimeout {
                spec.items.forEach { item ->
                    key(item.id) {
                        SourceChip(
                            item = item,
                            active = item.id == active,
                            menu = menu.takeIf { item.hasMenu },
                            modifier = Modifier.onGloballyPositioned { anchors.placed(item.id, it) },
                            spec = spec,
                            rects = anchors.rects,
                            onClick = { onSelect(item.id) },
                        )
                    }
                }
            }
            // Shown only when spec.add is set, and placed after the chips so it ends the row.
            spec.add?.let { FolderAddButton(it.label, it.testId, it.perform) }
        }
        // Composed after StripRow inside the Box, so it is drawn on top of the row.
        PlaceCaptionLayer(spec.stops, swipe, anchors)
    }
}

@Composable
private fun <ID: Any> SourceChip(
    item: TabBarItem<ID>,
    active: Boolean,
    menu: (@Composable ColumnScope.(ID, () -> Unit) -> Unit)?,
    modifier: Modifier,
    spec: SourceStripSpec<ID>,
    rects: Map<ID, Rect?>,
    onClick: () -> Unit,
) {
    val bringIntoView = remember { BringIntoViewRequester() }
    var open by remember { mutableStateOf(false) }
    val haptic = rememberHaptic()
    // Reruns whenever active changes; only becoming active scrolls the chip into view.
    LaunchedEffect(active) { if (active) bringIntoView.bringIntoView() }
    Box(modifier) {
        FolderChip(
            label = item.title,
            testId = item.testId,
            onClick = onClick,
            modifier = Modifier.bringIntoViewRequester(bringIntoView),
            state = if (active) {
                FolderChipState.Active
            } else {
                FolderChipState.Inactive
            },
            badge = item.badge,
            onLongClick = if (menu == null) null else remember(haptic) { {
                haptic(Haptic.Impact)
                open = true
            }},
            glyph = item.glyph,
        )
        menu?.let {
            // The same dismiss is passed to ActionMenu and to the menu content, so menu items can
            // close the menu themselves.
            val dismiss = remember { { open = false } }
            ActionMenu(
                opening = if (open) MenuOpening.Touch else null,
                onDismiss = dismiss,
                width = MenuWidth.Stretch,
                spotlight = {
                    LiftedSourceChip(item, active, spec.stops[0]?.takeIf { it.chip == item.id }, rects[item.id])
                },
            ) { it(item.id, dismiss) }
        }
    }
}

@Composable
private fun <ID: Any> LiftedSourceChip(
    item: TabBarItem<ID>,
    active: Boolean,
    stop: CaptionStop<ID>?,
    rect: Rect?,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Box(contentAlignment = Alignment.TopStart) {
            FolderChip(
                label = item.title,
                testId = "${item.testId}-lifted",
                onClick = {},
                state = if (active) FolderChipState.Active else FolderChipState.Inactive,
                badge = item.badge,
                glyph = item.glyph,
            )
            // The rect stays null until the chip has reported a position, and in that case the
            // caption is skipped.
            if (stop != null && rect != null) {
                LiftedCaption(stop.text, rect.width)
            }
        }
        // The dots need only the stop, so they can show even when no rect is known.
        stop?.let { LiftedDots(it.dots, it.index) }
    }
}

@Composable
private fun HoldTimeout(content: @Composable () -> Unit) {
    val base = LocalViewConfiguration.current
    // Rebuilt only when the base configuration changes.
    val hold = remember(base) { HoldViewConfiguration(base) }
    CompositionLocalProvider(LocalViewConfiguration provides hold, content = content)
}
