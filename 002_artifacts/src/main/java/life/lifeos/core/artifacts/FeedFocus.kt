/*
 * Chooses the feed tile that holds focus. Only tiles whose vertical overlap with the viewport
 * reaches 60 percent qualify, and the one whose center is nearest the viewport's center wins. Ties
 * go to the key that sorts first.
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.geometry.Rect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object FeedFocus {
    const val VISIBLE_SHARE = 0.6f

    fun choose(viewport: Rect, tiles: Map<String, Rect>): String? =
        tiles.entries
            .filter { visibleShare(viewport, it.value) >= VISIBLE_SHARE }
            .minWithOrNull(
                compareBy(
                    { abs(it.value.center.y - viewport.center.y) },
                    { it.key },
                ),
            )?.key

    // Vertical overlap relative to the smaller of the tile and viewport heights.
    private fun visibleShare(viewport: Rect, bounds: Rect): Float {
        if (bounds.height <= 0f) {
            return 0f
        }
        if (!bounds.overlaps(viewport)) {
            return 0f
        }
        val visible = min(bounds.bottom, viewport.bottom) - max(bounds.top, viewport.top)
        // Example: a tile 200 high overlapping a viewport 1000 high by 150 gives 150/200 = 0.75,
        // which qualifies.
        return visible / min(bounds.height, viewport.height)
    }
}
