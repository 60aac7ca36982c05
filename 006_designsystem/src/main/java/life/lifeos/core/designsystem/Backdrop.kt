package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import dev.chrisbanes.haze.HazeState

/** The backdrop source behind the glass chrome, wrapping a Haze [HazeState]. */
@Stable
class Backdrop(internal val haze: HazeState)
