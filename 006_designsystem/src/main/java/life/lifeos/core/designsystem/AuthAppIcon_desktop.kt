package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

/**
 * The brand app-icon bitmap, loaded once from the Kit resources.
 */
private val brandAppIconPainter: Painter by lazy { kitRaster("drawable-nodpi/lifeos_brand_app_icon.png", "brand_app_icon_missing") }

/**
 * Every call returns the one lazily loaded Painter, so recomposition never reloads it.
 */
@Composable
@Suppress("ComposableNaming")
internal fun brandAppIcon(): Painter = brandAppIconPainter
