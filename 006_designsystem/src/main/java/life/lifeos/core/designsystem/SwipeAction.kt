package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

/**
 * One option the swipe-to-reveal row offers.
 */
@Immutable
data class SwipeAction(
    val title: String,
    val icon: IconName,
    val testId: String,
    val perform: () -> Unit,
    val destructive: Boolean = false,
    /**
     * Visual intent the slice paints with (see [SwipeTone]). Defaults to
     * [SwipeTone.Neutral]; [destructive] stays independent of it.
     */
    val tone: SwipeTone = SwipeTone.Neutral,
)
