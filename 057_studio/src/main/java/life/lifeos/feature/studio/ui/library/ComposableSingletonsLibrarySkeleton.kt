package life.lifeos.feature.studio.ui.library

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Holds the slot lambda as one shared instance across every call.
 */
internal object ComposableSingletonsLibrarySkeleton {
  // Placeholder card for each skeleton slot; the index is not used.
  internal val `lambda$-1489702130`: @Composable (Int, Modifier) -> Unit = { _: Int, modifier: Modifier ->
    WorkCardSkeleton(modifier)
  }
}
