package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Where, within the falloff past the solid part, the fade reaches 60% alpha. */
private const val SOFT_STOP = 0.45f

/**
 * Fades content out toward a screen edge.
 *
 * The strip is as deep as [cover] plus a falloff of up to [Metrics.edgeFadeReach]:
 * solid across the cover, then fading out. The [backdrop] is blurred behind it
 * through the fade as a mask, and the fade is tinted with [fill] (the canvas
 * color when unspecified). Draws only; it clears its own semantics.
 */
@Composable
fun EdgeFade(
    edge: FadeEdge,
    cover: Dp,
    backdrop: Backdrop,
    modifier: Modifier = Modifier,
    fill: Color = Color.Unspecified,
) {
    // A zero or negative cover draws nothing. It also stops a sideways strip, whose reach is
    // capped at the cover, from dividing zero by zero below.
    if (cover <= 0.dp) return

    val sideways = edge == FadeEdge.Left || edge == FadeEdge.Right
    // Sideways edges never fall off further than they cover.
    val reach = if (sideways) minOf(cover, Metrics.edgeFadeReach) else Metrics.edgeFadeReach
    // This is the fraction of the strip that stays opaque. For example, cover 24dp with reach 16dp
    // gives 0.6, so the stops fall at 0, 0.6, 0.78 and 1.
    val solid = cover / (cover + reach)
    val ground = fill.takeOrElse { Palette.canvas }

    // Alpha mask for the blur, and the tinted fade drawn on top of it.
    val lens = remember(edge, solid) { fadeBrush(edge, solid, Color.Black) }
    val paint = remember(edge, solid, ground) { fadeBrush(edge, solid, ground) }

    val outer = if (sideways) {
        Modifier.fillMaxHeight().width(cover + reach)
    } else {
        Modifier.fillMaxWidth().height(cover + reach)
    }

    Box(
        modifier.then(outer)
            .blurBehind(backdrop, Metrics.backdropBlur, lens)
            .drawBehind { drawRect(paint) }
            .clearAndSetSemantics {}
    )
}

/**
 * The gradient stops as (position, alpha), running from the screen edge inward
 * for top and left edges and mirrored for bottom and right ones.
 */
internal fun fadeStops(edge: FadeEdge, solid: Float): List<Pair<Float, Float>> {
    val top = listOf(
        0f to 1f,
        solid to 1f,
        solid + (1f - solid) * SOFT_STOP to Opacity.edgeFadeSoft,
        1f to 0f,
    )
    return when (edge) {
        FadeEdge.Top, FadeEdge.Left -> top
        // Mirroring turns the positions descending, and reversing puts them back in ascending
        // order. For example, solid 0.6 becomes 0→0, 0.22→0.6, 0.4→1, 1→1.
        FadeEdge.Bottom, FadeEdge.Right -> top.map { (position, alpha) -> (1f - position) to alpha }.reversed()
    }
}

private fun fadeBrush(edge: FadeEdge, solid: Float, color: Color): Brush {
    val stops = fadeStops(edge, solid)
        .map { (position, alpha) -> position to color.copy(alpha = color.alpha * alpha) }
        .toTypedArray()
    return if (edge == FadeEdge.Left || edge == FadeEdge.Right) {
        Brush.horizontalGradient(*stops)
    } else {
        Brush.verticalGradient(*stops)
    }
}
