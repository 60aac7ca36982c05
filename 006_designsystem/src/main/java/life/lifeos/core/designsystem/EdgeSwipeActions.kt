package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * The actions a swipe row offers on each edge.
 */
@Immutable
data class EdgeSwipeActions(
    val start: List<SwipeAction> = emptyList(),
    val end: List<SwipeAction> = emptyList(),
)
