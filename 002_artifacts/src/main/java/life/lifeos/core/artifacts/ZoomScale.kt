package life.lifeos.core.artifacts

import androidx.compose.ui.geometry.Offset

/** The scale handling shared by the artifact surfaces. */
object ZoomScale {
    /** `1×`: the fitted view. */
    const val MIN = 1f

    /** The deepest zoom allowed. */
    const val MAX = 5f

    /** What a double-tap zooms to. */
    const val DOUBLE_TAP = 2.5f

    /** A pinch's [zoom] applied to [current] and bounded to `[MIN, MAX]`. */
    fun pinched(current: Float, zoom: Float): Float = (current * zoom).coerceIn(MIN, MAX)

    /** Double-tap: out to [DOUBLE_TAP], or back to the fitted view when already zoomed in. */
    fun toggled(current: Float): Float = if (current > MIN) MIN else DOUBLE_TAP

    /**
     * Keeps a panned, [scale]d view of a [width]×[height] surface on the screen, so the
     * image can not be moved entirely off-screen.
     */
    fun bounded(offset: Offset, scale: Float, width: Int, height: Int): Offset {
        // At or below the fitted scale there is nothing to pan, so any offset resets.
        if (scale <= MIN) return Offset.Zero
        // The scaled surface overflows by width × (scale − 1), half on each side: width 1000 at
        // scale 3 allows ±1000.
        val maxX = width * (scale - 1f) / 2f
        val maxY = height * (scale - 1f) / 2f
        // Each axis is clamped on its own.
        return Offset(
            x = offset.x.coerceIn(-maxX, maxX),
            y = offset.y.coerceIn(-maxY, maxY),
        )
    }
}
