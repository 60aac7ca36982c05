package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import dev.chrisbanes.haze.HazeState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import dev.chrisbanes.haze.HazeInput
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.blur.HazeBlurStyle
import dev.chrisbanes.haze.blur.hazeBlur

/** The backdrop source behind the glass chrome, wrapping a Haze [HazeState]. */
@Stable
class Backdrop(internal val haze: HazeState)

/** A [Backdrop] for a provider to register content into; stable across recompositions. */
@Composable
fun rememberBackdrop(): Backdrop = remember { Backdrop(HazeState()) }

/**
 * Registers this composable as the content the glass primitive frosts, for code
 * that kit-blurs but doesn't route through the glass primitive.
 */
fun Modifier.backdropSource(backdrop: Backdrop): Modifier = hazeSource(backdrop.haze)

/**
 * Blurs content *behind* this layer by applying the kit blur directly, unlike
 * [backdropSource] which only registers the source the glass primitive samples.
 * Collapses to the modifier unchanged when [blurAvailable] reports no blur.
 */
@Composable
fun Modifier.backdropBlur(backdrop: Backdrop, radius: Dp): Modifier = blurBehind(backdrop, radius)

/**
 * Blurs the content behind this layer to [radius], optionally shaped by [mask].
 * Collapses to the plain modifier on platforms without blur, so callers never branch.
 */
@Composable
fun Modifier.blurBehind(backdrop: Backdrop, radius: Dp, mask: Brush? = null): Modifier {
    // Checked before building a style, so platforms without blur get the receiver back untouched
    // and allocate nothing.
    if (!blurAvailable()) return this
    // Keyed on radius and mask, so the style is rebuilt only when one of them changes and is
    // reused across other recompositions.
    val style = remember(radius, mask) {
        // A noise factor of 0 turns off haze's grain overlay, leaving a plain blur.
        HazeBlurStyle { blurRadius(radius); noiseFactor(0f); mask(mask) }
    }
    return hazeBlur(HazeInput.Sources(backdrop.haze), style)
}

/**
 * Whether blur composes on this platform — [LocalBlurSupport] when set, otherwise
 * [platformBlurs].
 *
 * When blur is missing it logs a [BLUR_UNAVAILABLE] degrade from a [SideEffect]
 * and returns false so the caller draws its fallback instead.
 */
@Composable
private fun blurAvailable(): Boolean {
    // An explicit LocalBlurSupport value, true or false, always wins; only null falls through to
    // the platform.
    val available = LocalBlurSupport.current ?: platformBlurs()
    if (!available) {
        // Read here during composition because the SideEffect lambda isn't composable and can't
        // read CompositionLocals itself.
        val log = LocalKitLog.current
        // SideEffect runs after every successful recomposition, so this degrade is logged on each
        // recompose without blur, not just once.
        SideEffect { log.degraded(BLUR_UNAVAILABLE, mapOf("fallback" to "gradient")) }
    }
    return available
}

/** Forces the blur capability for tests; null defers to the real platform answer. */
internal val LocalBlurSupport = staticCompositionLocalOf<Boolean?> { null }

/** The `degrade` event emitted when blur isn't composed and callers fall back. */
const val BLUR_UNAVAILABLE = "designsystem_blur_unavailable"
