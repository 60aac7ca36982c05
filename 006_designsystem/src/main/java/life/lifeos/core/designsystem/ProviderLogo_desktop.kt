package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import java.util.concurrent.ConcurrentHashMap

private val logos = ConcurrentHashMap<String, Painter>()

/**
 * The provider's logo raster for a theme, cached by path. A missing raster falls back
 * to the missing-logo placeholder.
 */
@Composable
fun providerLogoArt(logo: ProviderLogo, dark: Boolean): Painter {
    // The theme suffix keeps the dark and light rasters as separate cache entries.
    val path = "drawable-nodpi/lifeos_provider_${logo.stem}_${if (dark) "dark" else "light"}.png"
    // Entries are never removed, so each path loads once and the fallback is cached too.
    return logos.getOrPut(path) { kitRaster(path, "provider_logo_missing") }
}
