package life.lifeos.core.featurekit.sources

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.FolderSwipeMoves

/** What a lent place provides: folder swipe moves and the content of neighbour pages. */
class LentPlaces(
    /** Folder moves for the neighbour pages around a focused place. */
    val moves: FolderSwipeMoves?,
    /** Draws the neighbour page at the given index. */
    val neighbour: @Composable (Int) -> Unit,
)
