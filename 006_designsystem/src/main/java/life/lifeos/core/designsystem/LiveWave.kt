package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp

/** Sound-wave bar lengths — listening reads low and steady, speaking reads full. */
private val SPEAKING = listOf(6, 12, 16, 10, 6)
private val LISTENING = listOf(4, 6, 8, 6, 4)

/**
 * Five 3 dp bars plus four 2 dp gaps: 15 + 8 = 23 dp, so changing bar count, width or gap means
 * updating this.
 */
private val WAVE_WIDTH = 23.dp
/**
 * Matches the tallest speaking bar (16 dp); a taller bar would not fit.
 */
private val WAVE_HEIGHT = 16.dp
private val BAR_WIDTH = 3.dp
private val BAR_GAP = 2.dp
/**
 * Half the 3 dp bar width, so bar ends are fully rounded.
 */
private val BAR_SHAPE = RoundedCornerShape(1.5.dp)

/**
 * A small, static five-bar sound wave for a voice call, sized 23×16 dp.
 *
 * [tone] picks the bar heights and the colour (success while speaking,
 * secondary ink while listening).
 */
@Composable
fun LiveWave(
    tone: LiveWaveTone,
    modifier: Modifier = Modifier,
) {
    // Both lists keep five entries to match WAVE_WIDTH.
    val heights = if (tone == LiveWaveTone.Speaking) SPEAKING else LISTENING
    val color = if (tone == LiveWaveTone.Speaking) Palette.success else Palette.inkSecondary
    // The wave is pure decoration, so it is hidden from accessibility services.
    Row(
        modifier = modifier.size(WAVE_WIDTH, WAVE_HEIGHT).clearAndSetSemantics {},
        horizontalArrangement = Arrangement.spacedBy(BAR_GAP),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        for (height in heights) {
            Spacer(
                Modifier
                    .width(BAR_WIDTH)
                    .height(height.dp)
                    .background(color, BAR_SHAPE),
            )
        }
    }
}
