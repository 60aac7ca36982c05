package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import dev.chrisbanes.haze.blur.HazeBlurDefaults

/** Whether the current platform composes blur. On desktop, blur is available when haze enables it by default. */
@Composable
internal fun platformBlurs(): Boolean = HazeBlurDefaults.isBlurEnabledByDefault()
