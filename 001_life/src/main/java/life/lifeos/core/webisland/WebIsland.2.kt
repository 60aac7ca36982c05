package life.lifeos.core.webisland

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Renders [island], optionally at [path]. */
@Composable
fun WebIslandView(island: WebIsland, modifier: Modifier = Modifier, path: String? = null) {
    // A null path is passed through unchanged to View.
    island.View(modifier, path)
}
