package life.lifeos.core.designsystem

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName

/**
 * Verified badge: a filled accent seal with a checkmark in the middle.
 *
 * The seal is drawn as two identical rounded squares, the second turned by 45° around the
 * center, which together give a starburst outline.
 */
@Composable
fun VerifiedMark(
    label: String,
    modifier: Modifier = Modifier,
    size: Dp = Metrics.avatarXs,
) {
    val fill = Palette.accent
    Box(
        modifier =
            modifier
                .size(size)
                .testTag("verified-mark")
                // The whole badge is announced only by its label; the seal and the check icon
                // are not exposed as separate nodes.
                .clearAndSetSemantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(size)) {
            // The seal side is 66% of the shorter canvas edge. On a 100 px canvas, side = 66 px,
            // and the 45° copy spans 66 × √2 ≈ 93 px, so its points stay inside the canvas.
            val side = minOf(this.size.width, this.size.height) * SEAL_SIDE
            val center = this.center
            // One topLeft serves both squares because the second is turned about the same center.
            val topLeft = Offset(center.x - side / 2f, center.y - side / 2f)
            // The radius scales with the side: 66 px × 0.15 ≈ 9.9 px.
            val corner = CornerRadius(side * SEAL_CORNER)
            drawRoundRect(color = fill, topLeft = topLeft, size = Size(side, side), cornerRadius = corner)
            rotate(degrees = SEAL_TURN, pivot = center) {
                drawRoundRect(color = fill, topLeft = topLeft, size = Size(side, side), cornerRadius = corner)
            }
        }
        // The check comes after the Canvas, so it paints over the seal.
        LifeOSIcon(IconName.CHECK, size = size * CHECK_RATIO, tint = Palette.onAccent)
    }
}

private const val SEAL_SIDE = 0.66f
private const val SEAL_CORNER = 0.15f
private const val SEAL_TURN = 45f

/** Size of the check glyph relative to the badge size. */
private const val CHECK_RATIO = 0.62f
