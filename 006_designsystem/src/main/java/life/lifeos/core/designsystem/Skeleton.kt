package life.lifeos.core.designsystem

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription

/**
 * The loading placeholders: plain blocks that pulse until the real content lands.
 */

/** One faint bar in an animated arrangement. */
@Composable
private fun SkeletonLine(modifier: Modifier) {
    Box(
        modifier
            .height(LayoutMetrics.skeletonLineHeight)
            .background(Palette.surfaceSunken, CircleShape),
    )
}

/** A skeleton the size of one content row, sized from the tokens. */
@Composable
fun RowSkeleton(modifier: Modifier = Modifier) {
    SkeletonRow(modifier.pulse())
}

/**
 * A stack of [rows] content-sized skeletons announced as one busy region.
 *
 * `clearAndSetSemantics` seals the subtree so the placeholders are a single semantic
 * node: TalkBack says [label] once instead of reading out every bar.
 *
 * The stack pulses as a whole — one [rememberPulseAlpha] drives every row, so the
 * placeholders breathe in step. Rows alternate between the value and its mirror
 * `1.45 - x` so the motion still reads as movement down the screen. Reduced motion
 * collapses both to a constant alpha and the pulse ends.
 */
@Composable
fun RowSkeletons(label: String, modifier: Modifier = Modifier, rows: Int = SKELETON_ROWS) {
    val alpha = rememberPulseAlpha(reduceMotion())
    Column(
        modifier.clearAndSetSemantics { contentDescription = label },
    ) {
        repeat(rows) { index ->
            SkeletonRow(
                Modifier.graphicsLayer {
                    // Alpha runs from 1 to 0.45, and its mirror 1.45 - alpha covers the same range
                    // in the opposite direction. At alpha 1, odd rows sit at 0.45; at 0.7, they
                    // sit at 0.75.
                    this.alpha = if (index % 2 == 0) alpha.value else 1.45f - alpha.value
                },
            )
        }
    }
}

private const val SKELETON_ROWS = 6

/** One placeholder row — faint avatar, title line, status line. */
@Composable
private fun SkeletonRow(modifier: Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(Metrics.rowMaxHeight)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step3)
            .clearAndSetSemantics {},
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(AvatarSize.Xl.dp)
                .background(Palette.surfaceSunken, CircleShape),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(DetailMetrics.skeletonGap),
        ) {
            SkeletonLine(Modifier.widthIn(max = LayoutMetrics.skeletonLineShort).fillMaxWidth())
            SkeletonLine(Modifier.fillMaxWidth())
        }
    }
}

/**
 * Pulse alpha between 1 and 0.45; settles at 1 instead of animating when [still].
 */
@Composable
fun rememberPulseAlpha(still: Boolean): State<Float> {
    // Under still, a constant 1 is returned, so callers read the state the same way in both modes.
    if (still) return remember { mutableFloatStateOf(1f) }
    // Each direction takes 1200 ms and Reverse plays them back to back, so one full breath lasts
    // 2400 ms.
    return rememberInfiniteTransition(label = "pulse").animateFloat(
        initialValue = 1f,
        targetValue = Opacity.pulseFaded,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1200, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse-alpha",
    )
}

/** Makes any placeholder block breathe — and stills it under reduce motion. */
@Composable
fun Modifier.pulse(): Modifier {
    val alpha = rememberPulseAlpha(reduceMotion())
    return graphicsLayer { this.alpha = alpha.value }
}

/**
 * While [on], replaces the content with a shimmering plate in [SnippetShape].
 *
 * The content's semantics are cleared and it is not drawn. Its width is floored at
 * [LayoutMetrics.skeletonLineShort] (capped by the incoming max width); the height is
 * the content's own.
 */
@Composable
fun Modifier.skeletonPlate(on: Boolean): Modifier {
    // When off, the content is drawn and announced as usual.
    if (!on) return this
    val plate = Palette.surfaceSunken
    return this
        .clearAndSetSemantics {}
        .layout { measurable, constraints ->
            val least = minOf(LayoutMetrics.skeletonLineShort.roundToPx(), constraints.maxWidth)
                .coerceAtLeast(constraints.minWidth)
            // Only minWidth is raised. With skeletonLineShort at 96px, maxWidth 60px and minWidth
            // 0, content narrower than 60px is measured at 60px.
            val placeable = measurable.measure(constraints.copy(minWidth = least))
            layout(placeable.width, placeable.height) { placeable.place(0, 0) }
        }
        .shimmer(1200)
        .drawWithContent {
            // drawContent is never called, so the real content is laid out but replaced by the
            // plate. The shimmer sits earlier in the chain, so its band is drawn over this plate.
            drawOutline(SnippetShape.createOutline(size, layoutDirection, this), color = plate)
        }
}

/**
 * Sweeps a faint highlight band across the composable it draws over.
 *
 * `Offscreen` + `SrcAtop` keeps the band inside what is drawn underneath.
 * Skipped entirely under reduce motion.
 */
@Composable
fun Modifier.shimmer(periodMillis: Int = Motion.loopMillis): Modifier {
    val still = reduceMotion()
    // Under reduce motion, the modifier is returned unchanged, so no offscreen layer is allocated.
    if (still) return this
    val phase = rememberInfiniteTransition(label = "shimmer").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(durationMillis = periodMillis, easing = LinearEasing)),
        label = "shimmer-phase",
    )
    val highlight = Palette.surface.copy(alpha = 0.6f)
    return this
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            drawContent()
            val travel = size.width
            // Phase 0 puts the band at [-width, 0] and phase 1 at [width, 2·width]. The band is
            // fully off-screen at both ends, so the loop restarts without a visible jump.
            val start = (phase.value * 2 - 1) * travel
            drawRect(
                brush = Brush.horizontalGradient(
                    colors = listOf(Color.Transparent, highlight, Color.Transparent),
                    startX = start,
                    endX = start + travel,
                ),
                blendMode = BlendMode.SrcAtop,
            )
        }
}

/** A loading placeholder of [rows] pulsing [RowSkeleton]s. */
@Composable
fun Skeleton(rows: Int, modifier: Modifier = Modifier) {
    Column(modifier) { repeat(rows) { RowSkeleton() } }
}
