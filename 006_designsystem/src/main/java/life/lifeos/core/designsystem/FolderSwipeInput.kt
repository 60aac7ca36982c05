package life.lifeos.core.designsystem

/**
 * Everything that drives folder swiping, bundled into one value. [moves] is read lazily, so the
 * neighbours beyond each end are looked up only when they are needed. [fling] is the release velocity
 * threshold.
 */
class FolderSwipeInput(
    val rtl: Boolean,
    val fling: Float,
    val moves: () -> FolderSwipeMoves?,
)
