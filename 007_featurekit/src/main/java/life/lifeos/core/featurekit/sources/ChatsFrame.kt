package life.lifeos.core.featurekit.sources

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import life.lifeos.core.designsystem.FolderSwipeMoves
import life.lifeos.core.designsystem.FolderSwipeState

/**
 * Reading [moves] calls movesNow each time, so the tray can reflect folder changes made after this
 * frame was built.
 */
@Stable
class ChatsFrame(
    /** The strip as the messenger renders it. */
    val strip: @Composable () -> Unit,
    /** Horizontal swipe driver for this source's drawer. */
    val swipe: FolderSwipeState,
    /** Supplies the current [moves] each time it is read. */
    private val movesNow: () -> FolderSwipeMoves?,
    /** The neighbour peek for this source's drawer, or null when there is none. */
    val neighbour: (@Composable (Int) -> Unit)? = null,
) {
    /**
     * Fixes [moves] to the value given here; every later read returns that same value.
     */
    constructor(
        strip: @Composable () -> Unit,
        swipe: FolderSwipeState,
        moves: FolderSwipeMoves?,
        neighbour: (@Composable (Int) -> Unit)? = null,
    ) : this(strip, swipe, { moves }, neighbour)

    /** "Move to <folder>" for the long-press tray. Null when there is nowhere to move anything. */
    val moves: FolderSwipeMoves?
        get() = movesNow()
}
