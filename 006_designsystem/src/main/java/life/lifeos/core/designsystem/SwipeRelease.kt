package life.lifeos.core.designsystem

/**
 * Where a pull settles once the finger releases — or, with
 * [FullSwipe], where it commits to the side's full-swipe action.
 */
sealed interface SwipeRelease {
    data object Close : SwipeRelease
    data class Open(val side: EdgeSide) : SwipeRelease
    /**
     * Commits the side's action instead of resting at an offset.
     */
    data class FullSwipe(val side: EdgeSide) : SwipeRelease
}
