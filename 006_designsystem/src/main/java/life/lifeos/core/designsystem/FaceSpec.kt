package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/**
 * Sizing of a painted face: its [side] length and [letters].
 */
@Immutable
data class FaceSpec(val side: Dp, val letters: Int) {
    /** The avatar size step nearest to [side]. */
    val step: AvatarSize get() = AvatarSize.nearest(side)
}
