package life.lifeos.core.designsystem

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

/** Gradient stops (position to alpha multiplier), fully transparent at the top of the band to opaque at the bottom. */
private val FADE_MASK: List<Pair<Float, Float>> = listOf(
    0f to 0f,
    0.25f to 0.22f,
    0.5f to 0.55f,
    0.75f to 0.85f,
    1f to 1f,
)

/**
 * The canonical scroll-cue body for a bottom sheet. It owns the whole
 * scroll-and-show-more treatment so it cannot be hand-rolled (or hand-omitted)
 * per sheet:
 *
 *  - a `verticalScroll` column with `weight(1f, fill = false)`, so the sheet
 *    **hugs** short content and **scrolls** once it outgrows the space it is given;
 *  - the shared surface gradient over a reach set by the host
 *    [SheetKind] ([sheetFadeReach]), shown only
 *    while content overflows (`canScrollForward`);
 *  - a `testTag("sheet-scroll")` anchor.
 *
 * Use it for any long bottom sheet. Do not re-implement a scroll + fade block in a sheet body.
 */
@Composable
fun ColumnScope.SheetScrollBody(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A single state drives both the scroll and the fade, so the cue follows this body's position.
    val scroll = rememberScrollState()
    // sheetScrollFade comes before verticalScroll, so it draws over the fixed viewport rather than
    // the scrolled content, and the band stays pinned to the bottom edge.
    Column(
        modifier = modifier
            .weight(1f, fill = false)
            .testTag("sheet-scroll")
            // sheetScrollFade fades the content scrolling under it to the
            // surface tone while more content follows below.
            .sheetScrollFade(scroll)
            .verticalScroll(scroll),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/**
 * The scroll cue for a bottom sheet that scrolls: a surface-tone fade over the
 * bottom of the sheet **that maps real scroll position** — fading only while
 * content actually continues below.
 *
 * **Scroll-through.** [state] is the *sheet's own body* scroll position — never
 * a host/page scroll. The sheet is opaque, so content scrolling beneath the fade
 * tucks under it as it rises; nothing hits a hard clip. When the body can't
 * scroll forward (at the end) the fade is no longer drawn; mid-scroll it stays.
 *
 * Thickness is constant per [SheetKind]: see [sheetFadeReach]. It never exceeds
 * the height of the drawn area.
 */
@Suppress("ModifierFactoryComposable") // a Modifier decorator (.sheetScrollFade()), not a reusable factory composable.
@Composable
fun Modifier.sheetScrollFade(state: ScrollableState): Modifier {
    val surface = if (LocalOnSurface.current) Palette.surface else Palette.canvas
    // With no SheetKind provided, the Sheet reach is used.
    val kind = LocalSheetKind.current ?: SheetKind.Sheet
    val maxHeight = sheetFadeReach(kind)
    // Transparent-to-opaque density over the band, scaled by the surface's own alpha.
    val stops: Array<Pair<Float, Color>> = remember(surface) {
        // Each stop scales the surface's own alpha. With a surface alpha of 0.8, the 0.5 stop gets
        // 0.8 × 0.55 = 0.44.
        FADE_MASK.map { (at, a) -> at to surface.copy(alpha = surface.alpha * a) }.toTypedArray()
    }
    // The cached block is rebuilt when the reach, colors or scroll state change, and drawWithCache
    // also rebuilds it when the size changes.
    val drawContentWithFade: CacheDrawScope.() -> DrawResult = remember(maxHeight, stops, state) {
        {
            // The band is capped at the drawn height, so the fade never starts above the top. For
            // example, a 96px reach on a 60px-tall body becomes 60px with top = 0.
            val height = maxHeight.toPx().coerceAtMost(size.height)
            val top = size.height - height
            val brush = Brush.verticalGradient(
                colorStops = *stops,
                startY = top,
                endY = size.height,
            )
            onDrawWithContent {
                drawContent()
                // No fade once the sheet's own body can't scroll any further.
                if (state.canScrollForward) {
                    drawRect(brush, Offset(0f, top), Size(size.width, height))
                }
            }
        }
    }
    return drawWithCache(drawContentWithFade)
}

/** The fade band's reach: [Metrics.sheetFadeHeight] on a [SheetKind.Sheet], [Metrics.sheetFadeHeightWide] otherwise. */
fun sheetFadeReach(kind: SheetKind): Dp = if (kind == SheetKind.Sheet) {
    Metrics.sheetFadeHeight
} else {
    Metrics.sheetFadeHeightWide
}
