package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * The folders that swiping may move to, past each end of the strip's pages. A side is true only
 * when there really is a folder to land on — out of range that side does not move at all, so a
 * drag past the last folder stays put.
 *
 * @property previous whether a folder sits beyond the leading end.
 * @property next whether a folder sits beyond the trailing end.
 * @property move takes the given step to a neighbouring folder.
 */
@Immutable
class FolderSwipeMoves(val previous: Boolean, val next: Boolean, val move: (Int) -> Unit) {
  /** Whether a drag that reaches for [step] has a folder to land on. */
  fun allows(step: Int): Boolean = if (step > 0) next else previous
}
