package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** The action sets offered on the left and right side of a swipe row. */
@Immutable
class SwipeSides(val left: List<SwipeAction>, val right: List<SwipeAction>) {
    /** Returns the actions for the given side. */
    fun of(side: EdgeSide): List<SwipeAction> = if (side == EdgeSide.Left) left else right
}
