/*
 * Holds the viewport and the placed tiles as Compose state, so active is recomputed through
 * FeedFocus.choose whenever either changes. Tiles are keyed by artifact id, so placing a tile
 * again replaces the earlier one. Active stays null until viewport is first set.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.geometry.Rect

@Stable
class FeedVideoFocus {
    private var viewport by mutableStateOf<Rect?>(null)
    private val placed = mutableStateMapOf<String, FeedTile>()

    val active: String? by derivedStateOf {
        viewport?.let { FeedFocus.choose(it, placed.mapValues { entry -> entry.value.bounds }) }
    }

    fun tile(artifactId: String): FeedTile? = placed[artifactId]

    fun viewport(bounds: Rect) {
        viewport = bounds
    }

    fun place(tile: FeedTile) {
        placed[tile.artifact.id] = tile
    }

    fun remove(artifactId: String) {
        placed.remove(artifactId)
    }
}
