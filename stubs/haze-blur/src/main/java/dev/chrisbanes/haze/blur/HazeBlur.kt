// Stand-in for the haze blur effect module (dev.chrisbanes.haze.blur), which no Maven registry
// serves for the JVM. It carries only the members the design system calls. It composes no blur:
// isBlurEnabledByDefault() answers false, so the kit takes its own non-blurred fallback path.
package dev.chrisbanes.haze.blur

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import dev.chrisbanes.haze.HazeInput

/** The settings of a blur: radius, grain and an optional alpha mask. */
class HazeBlurStyle(block: Builder.() -> Unit) {
    var blurRadius: Dp = Dp.Unspecified
        private set
    var noiseFactor: Float = 0f
        private set
    var mask: Brush? = null
        private set

    init {
        Builder().block()
    }

    inner class Builder {
        fun blurRadius(radius: Dp) { blurRadius = radius }
        fun noiseFactor(factor: Float) { noiseFactor = factor }
        fun mask(brush: Brush?) { mask = brush }
    }
}

object HazeBlurDefaults {
    /** This stand-in renders no blur, so callers fall back to their plain drawing. */
    fun isBlurEnabledByDefault(): Boolean = false
}

/** Draws no blur in this stand-in: the modifier is returned unchanged. */
@Suppress("UNUSED_PARAMETER")
fun Modifier.hazeBlur(input: HazeInput, style: HazeBlurStyle): Modifier = this
