/*
 * Draws a horizontal progress bar. The fraction is clamped to 0..1, and the tone picks the fill
 * colour, the track colour and the bar height. A rounded track box holds an inner fill box sized
 * to the clamped fraction. The same clamped value feeds the accessibility range info, so what is
 * reported matches what is drawn.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.progressBarRangeInfo

@Composable
fun ProgressBar(
    fraction: Float,
    modifier: Modifier = Modifier,
    tone: ProgressTone = ProgressTone.Default
) {
    // Out-of-range input is pinned to the nearest end: 1.4 shows a full bar and -0.2 shows an
    // empty one, in both the drawn width and the range info.
    val clamped = fraction.coerceIn(0f, 1f)
    val fill = when (tone) {
        ProgressTone.Default -> Palette.accent
        ProgressTone.Media -> Palette.panelInk
        ProgressTone.Success -> Palette.success
    }
    // Media tone uses the glass track; the other tones use the neutral line.
    val track =
        if (tone == ProgressTone.Media) Palette.glass else Palette.line
    val height =
        if (tone == ProgressTone.Media) Metrics.videoMessageProgress else Metrics.progressHeight
    Box(
        modifier = modifier
            .semantics {
                progressBarRangeInfo =
                    ProgressBarRangeInfo(clamped, 0f..1f)
            }
            .fillMaxWidth()
            .height(height)
            .clip(CircleShape)
            .background(track)
    ) {
        // At zero no fill box is drawn, so only the track shows; at 0.5 the fill spans half the
        // track width.
        if (clamped > 0f) {
            Box(
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(clamped)
                    .background(fill, CircleShape)
            )
        }
    }
}
