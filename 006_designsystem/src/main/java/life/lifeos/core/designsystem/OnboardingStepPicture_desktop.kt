package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import java.util.concurrent.ConcurrentHashMap

/**
 * Never evicted, so it holds at most one light and one dark painter per art.
 */
private val pictures = ConcurrentHashMap<String, Painter>()

/** Loads the step picture for the theme, caching one painter per resource path. */
@Composable
internal fun onboardingArt(
    art: OnboardingArt,
    dark: Boolean,
): Painter {
    // A dark picture's path ends in "_dark.png" and a light one's in "_light.png".
    val path = "drawable-nodpi/lifeos_onboarding_${art.stem}_${if (dark) "dark" else "light"}.png"
    return pictures.getOrPut(path) { kitRaster(path, "onboarding_art_missing") }
}
