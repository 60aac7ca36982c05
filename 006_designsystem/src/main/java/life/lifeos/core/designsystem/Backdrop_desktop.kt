package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import dev.chrisbanes.haze.blur.HazeBlurDefaults

/** On desktop, blur is available when haze enables it by default. */
@Composable
internal actual fun platformBlurs(): Boolean = HazeBlurDefaults.isBlurEnabledByDefault()
