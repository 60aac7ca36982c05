/*
 * Maps a ButtonSize to a height and horizontal padding from Metrics, picking the wide variants
 * whenever the current type scale is not Base.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.unit.Dp

/** A button size's height and horizontal padding; the wide type scales take the wide metrics. */
@Immutable
internal class ButtonDimensions(val height: Dp, val padding: Dp) {
    companion object {
        /**
         * Reads LocalTypeScale, so it can only be called during composition; it reads state and
         * emits no UI.
         */
        @Composable
        @ReadOnlyComposable
        fun of(size: ButtonSize): ButtonDimensions {
            // Wide and ExtraWide both count as wide; only Base takes the regular metrics.
            val wide = LocalTypeScale.current != TypeScale.Base
            return when (size) {
                ButtonSize.Regular ->
                    if (wide) ButtonDimensions(Metrics.buttonHeightWide, Metrics.buttonPaddingXWide)
                    else ButtonDimensions(Metrics.buttonHeight, Metrics.buttonPaddingX)
                ButtonSize.Compact ->
                    if (wide) ButtonDimensions(Metrics.buttonCompactHeightWide, Metrics.buttonCompactPaddingXWide)
                    else ButtonDimensions(Metrics.buttonCompactHeight, Metrics.buttonCompactPaddingX)
                // Small has a single size at every type scale.
                ButtonSize.Small -> ButtonDimensions(Metrics.buttonSmallHeight, Metrics.buttonSmallPaddingX)
            }
        }
    }
}
