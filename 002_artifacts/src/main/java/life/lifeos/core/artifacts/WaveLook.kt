package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.Palette

/**
 * How a waveform looks: the colour of the bars not yet played, the block's height and the width of
 * each bar.  One look for the voice bubble, one for the audio card.
 */
public class WaveLook private constructor(
    public val rest: Color,
    public val height: Dp,
    public val bar: Dp,
) {
    /**
     * Each read builds a fresh look from the current Palette and LayoutMetrics, so both follow the
     * theme; as read-only composable getters they can only be read during composition.
     */
    public companion object {
        /** The voice bubble. */
        public val voice: WaveLook @Composable @ReadOnlyComposable get() = WaveLook(
            rest = Palette.inkFaint,
            height = LayoutMetrics.voiceWaveHeight,
            bar = LayoutMetrics.voiceBarWidth,
        )

        /** The audio card. */
        public val card: WaveLook @Composable @ReadOnlyComposable get() = WaveLook(
            rest = Palette.line,
            height = LayoutMetrics.audioWaveHeight,
            bar = LayoutMetrics.audioBarWidth,
        )
    }
}
