/*
 * Maps a call button tone to its fill, ink, label and ring colours taken from Palette, and must be
 * called from composition.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

@Immutable
data class CallButtonLook(
    val fill: Color,
    val ink: Color,
    val label: Color,
    val ring: Color,
) {
    companion object {
        /**
         * Label and ring colours are the same for every tone, so only fill and ink vary: Selected
         * uses the inverse canvas and ink, while Danger and Success put on-accent ink over their
         * status colour.
         */
        @Composable
        @ReadOnlyComposable
        fun of(tone: CallButtonTone): CallButtonLook {
            val label = Palette.inkSecondary
            val ring = Palette.accent
            return when (tone) {
                CallButtonTone.Default -> CallButtonLook(Palette.surface, Palette.ink, label, ring)
                CallButtonTone.Selected -> CallButtonLook(Palette.canvasInverse, Palette.inkInverse, label, ring)
                CallButtonTone.Danger -> CallButtonLook(Palette.danger, Palette.onAccentColor, label, ring)
                CallButtonTone.Success -> CallButtonLook(Palette.success, Palette.onAccentColor, label, ring)
            }
        }
    }
}
