package life.lifeos.core.featurekit.glasses

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The glasses seam; `null` unless glasses access is provided above, so nothing below here
 * can assume access exists.
 */
val LocalGlasses: ProvidableCompositionLocal<GlassesAccess?> = staticCompositionLocalOf { null }
