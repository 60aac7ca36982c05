package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset

/**
 * A single rounded-square cutout expressed as a center position plus its
 * half-size and corner radius.
 */
@Immutable
internal data class Hole private constructor(
    val center: DpOffset,
    val half: Dp,
    val corner: Dp,
) {
    public companion object {
        /**
         * Build the square hole around a target face at (shift, face): half =
         * face/2 + gap; corner = face * 0.3 + gap if tile else half.
         */
        fun around(
            shift: DpOffset,
            face: Dp,
            gap: Dp,
            tile: Boolean,
        ): Hole {
            val half = face / 2 + gap
            // shift is the face's top-left, so the center sits half a face in.
            val center = DpOffset(shift.x + face / 2, shift.y + face / 2)
            // With corner equal to half, the square becomes a circle. For example, face 40dp, gap
            // 4dp gives half 24dp and tile corner 16dp.
            val corner = if (tile) face * 0.3f + gap else half
            return Hole(center, half, corner)
        }
    }
}
