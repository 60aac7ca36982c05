package life.lifeos.feature.studio.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Holds the slot lambda as one shared instance across every call.
 */
internal object LibrarySkeletonSlots {
  // Placeholder card for each skeleton slot; the index is not used.
  internal val cardSkeleton: @Composable (Int, Modifier) -> Unit = { _: Int, modifier: Modifier ->
    WorkCardSkeleton(modifier)
  }
}
