package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Scroll-behind fade for the pinned header on routes whose body scrolls under the bar.
 *
 * The overlay covers [cover] plus [ChatMetrics.headerFade]. It is fully opaque from the top down to
 * `cover - headerFade`, eases to 70% at the cover height and fades out to nothing at its bottom.
 * The same ramp masks a backdrop blur and a canvas tint; the tint reaches only 0.93 alpha.
 *
 * [cover] is the measured height to fade behind (pass 0 until the bar has been measured: the
 * overlay draws nothing). [modifier] positions the overlay in its parent's coordinates.
 */
@Composable
fun HeaderBackdrop(
    cover: Dp,
    backdrop: Backdrop,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn until the bar has a measured height.
    if (cover <= 0.dp) return
    val height = cover + ChatMetrics.headerFade
    // Clamped so the stops stay in order when cover is shorter than the fade. If headerFade were
    // 24dp with cover 40dp: height 64, tintStart 16/64 = 0.25, tintFull 40/64 = 0.625.
    val tintStart = ((cover - ChatMetrics.headerFade) / height).coerceAtLeast(0f)
    val tintFull = cover / height
    val ground = Palette.canvas
    val blurMask =
        remember(tintStart, tintFull) {
            headerBrush(tintStart, tintFull, Color.Black)
        }
    val tintBrush =
        remember(tintStart, tintFull, ground) {
            // Same ramp as the blur mask, so tint and blur fade out together.
            headerBrush(tintStart, tintFull, ground.copy(alpha = Opacity.barBackdrop))
        }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .blurBehind(
                backdrop,
                radius = Metrics.barBackdropBlur,
                mask = blurMask,
            )
            .drawBehind { drawRect(tintBrush) }
            // Decoration only: hidden from accessibility services.
            .clearAndSetSemantics {},
    )
}

/** Vertical ramp of [color]: opaque to [tintStart], 70% at [tintFull], transparent at the bottom. */
private fun headerBrush(tintStart: Float, tintFull: Float, color: Color): Brush = Brush.verticalGradient(
    colorStops =
        *listOf(
            0f to 1f,
            tintStart to 1f,
            tintFull to Opacity.barBackdropEdge,
            1f to 0f,
        ).map { (position, alpha) -> position to color.copy(alpha = color.alpha * alpha) }
            .toTypedArray(),
)
