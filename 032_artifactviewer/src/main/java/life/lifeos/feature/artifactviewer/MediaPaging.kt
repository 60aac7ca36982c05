package life.lifeos.feature.artifactviewer

import androidx.compose.ui.input.key.Key

/**
 * The arrow keys page the viewer. A pure function of the page, the count and the key.
 */
object MediaPaging {
    /** Which neighbour [key] pages to, from [page] in a set of [count]; null when it
     *  would run off either end, or isn't a paging key at all. */
    fun step(page: Int, count: Int, key: Key): Int? = when (key) {
        // Neither end wraps: page 0 left and page count - 1 right both give null.
        Key.DirectionLeft -> (page - 1).takeIf { it >= 0 }
        Key.DirectionRight -> (page + 1).takeIf { it < count }
        else -> null
    }
}
