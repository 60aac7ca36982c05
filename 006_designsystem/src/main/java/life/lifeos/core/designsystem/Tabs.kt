package life.lifeos.core.designsystem

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity

/** Side bleed given to the track on each side when its content fits. */
private val SHADOW_BLEED = Spacing.step2

/**
 * Segmented control: an exclusive selection row.
 *
 * The selected pill is one floating indicator, [SegmentIndicator], laid out as the
 * first child behind the items, so it scrolls with them. See [SegmentRowPolicy].
 *
 * @param testId a root test tag; each segment is tagged `"$testId-${item.testKey}"`.
 */
@Composable
fun <ID> SegmentedControl(
    items: List<TabItem<ID>>,
    selection: ID,
    onSelect: (ID) -> Unit,
    testId: String,
    modifier: Modifier = Modifier,
) {
    val scroll = rememberScrollState()
    // Source for the layer behind the row, sampled by the edge fades.
    val backdrop = rememberBackdrop()

    // The slider and the viewport share the track's side bleed.
    val inset = remember { SegmentInset() }
    val slide = remember { SegmentSlide() }

    val selectedIndex = items.indexOfFirst { it.id == selection }
    slide.select(selectedIndex, still = reduceMotion())

    // Restarts the slide's run whenever its turn changes.
    val turn = slide.turn
    LaunchedEffect(turn) { slide.run() }

    val density = LocalDensity.current
    // Keyed on density, so the pixel insets are recomputed when the density changes.
    val policy = remember(inset, slide, density) {
        SegmentRowPolicy(
            inset = inset,
            slide = slide,
            gap = with(density) { Spacing.section.roundToPx() },
            slack = 2 * with(density) { (Spacing.step3 - Spacing.step2).roundToPx() },
        )
    }

    val track = modifier
        .heightIn(min = Metrics.segmentedHeight)
        .background(Palette.bgSubtle, CircleShape)

    Box(modifier = track.clipWhile(scroll)) {
        Layout(
            content = {
                SegmentIndicator(slide = slide)
                items.forEach { item ->
                    val target = SegmentTarget(
                        item.title,
                        "$testId-${item.testKey}",
                        item.id == selection,
                        // Landed only once the slide has stopped moving, not merely on the tap.
                        item.id == selection && !slide.moving,
                        remember(onSelect, item) { { onSelect(item.id) } },
                    )
                    key(item.id) {
                        // ScrollState reports Int.MAX_VALUE as its max value before the first
                        // layout, so that value is excluded and only a measured, scrollable row
                        // counts.
                        SegmentItem(target, { scroll.maxValue in 1 until Int.MAX_VALUE })
                    }
                }
            },
            modifier = Modifier
                .heightIn(min = Metrics.segmentedHeight)
                // Before horizontalScroll so it measures the viewport width, not the
                // unbounded row it scrolls.
                .trackViewport(inset)
                .horizontalScroll(scroll)
                .backdropSource(backdrop)
                .selectableGroup()
                .padding(vertical = Spacing.section),
            measurePolicy = policy,
        )
        SegmentFades(scroll = scroll, backdrop = backdrop, modifier = Modifier.matchParentSize())
    }
}

/** Clips to the track's pill only while the row has something to scroll. */
private fun Modifier.clipWhile(scroll: ScrollState): Modifier {
    return this.graphicsLayer {
        // The clip is off when nothing scrolls, which is exactly when the bleed exists, so the
        // bleed can draw outside the pill.
        clip = scroll.maxValue > 0
        shape = CircleShape
    }
}

/**
 * Measures the row at the viewport width, widened by [SHADOW_BLEED] on each side
 * when the content fits, and shares that side bleed through [inset]. The bleed is
 * zero when the content does not fit or the width is unbounded.
 *
 * Reads `Constraints.maxWidth`, so it must come **before** `horizontalScroll` in
 * the chain, where the width it sees is the viewport's.
 */
private fun Modifier.trackViewport(inset: SegmentInset): Modifier = this.layout { measurable, constraints ->
    if (!constraints.hasBoundedWidth) {
        // With no bounded width there is no viewport edge to bleed past, so the bleed stays zero.
        inset.side = 0
        val placeable = measurable.measure(constraints)
        layout(placeable.width, placeable.height) { placeable.place(0, 0) }
    } else {
        val available = constraints.maxWidth
        // The minimum intrinsic width decides the fit before measuring, so the bleed is only added
        // when the row will not scroll.
        val natural = measurable.minIntrinsicWidth(constraints.maxHeight)
        val bleed = if (natural <= available) SHADOW_BLEED.roundToPx() else 0
        inset.side = bleed

        val viewport = available + bleed * 2
        val placeable = measurable.measure(
            constraints.copy(minWidth = viewport, maxWidth = viewport),
        )
        // The row is measured bleed wider on each side but reports only the available width and is
        // placed at -bleed, so the bleed spills past both edges without widening the parent. With
        // 300 available and a bleed of 8, the row is 316 wide, placed at -8.
        layout(available, placeable.height) { placeable.place(-bleed, 0) }
    }
}

/**
 * Segment widths for a row of [room]. When every segment fits its even share
 * (allowing [slack]), the room is split evenly; otherwise each segment keeps its
 * natural width and any spare room is spread across them.
 */
internal fun segmentWidths(natural: List<Int>, room: Int, slack: Int = 0): List<Int> {
    val n = natural.size
    // An empty list returns as is, which also keeps spread from dividing by zero.
    if (n == 0) return natural
    val base = room / n
    // Slack lets a segment exceed its even share by that many pixels and still take an even split.
    val fitsReceive = natural.all { it - slack <= base }
    return if (fitsReceive) {
        // Natural widths are ignored here: room 10 over 3 segments gives [4, 3, 3].
        spread(List(n) { 0 }, room)
    } else {
        // Spread what the natural widths leave unused.
        val s = room - natural.sum()
        // Natural [40, 90, 30] in room 170 has 10 spare, giving [44, 93, 33]. With no spare room,
        // the row overflows and scrolls.
        if (s > 0) spread(natural, s) else natural
    }
}

/** Gives each column an even share of [extra], remainder to the leading columns. */
private fun spread(base: List<Int>, extra: Int): List<Int> {
    val each = extra / base.size
    val remainder = extra - each * base.size
    return base.mapIndexed { index, w -> w + each + if (index < remainder) 1 else 0 }
}

@Composable
private fun SegmentFades(scroll: ScrollState, backdrop: Backdrop, modifier: Modifier) {
    Box(modifier = modifier) {
        EdgeFade(
            FadeEdge.Left,
            Spacing.step4,
            backdrop,
            Modifier.align(Alignment.CenterStart).drawnWhen { scroll.canScrollBackward },
            Palette.bgSubtle,
        )
        EdgeFade(
            FadeEdge.Right,
            Spacing.step4,
            backdrop,
            Modifier.align(Alignment.CenterEnd).drawnWhen { scroll.canScrollForward },
            Palette.bgSubtle,
        )
    }
}

/** Draws the content only while [visible] returns true, checked at draw time. */
private fun Modifier.drawnWhen(visible: () -> Boolean): Modifier = this.drawWithContent {
    // The check runs in the draw phase, so scroll changes only redraw the fade.
    if (visible()) drawContent()
}
