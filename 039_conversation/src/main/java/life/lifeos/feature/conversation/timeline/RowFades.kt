package life.lifeos.feature.conversation.timeline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import life.lifeos.feature.conversation.logic.TimelineItem

/**
 * Index in [items] of the row that was newest at the last applied composition; rows before it are
 * new. [items].size when that row is gone or nothing was recorded yet.
 */
@Composable
fun rememberFadeBoundary(items: List<TimelineItem>): Int {
    // Key of the newest row as of the last applied composition.
    val newestKept = remember { arrayOfNulls<Any>(1) }
    val boundary = remember(items) {
        val oldestKept = newestKept[0]
        if (oldestKept != null) {
            // Items run newest first, so the index of the previously newest row equals the count
            // of new rows. For example, two arrivals give 2.
            items.indexOfFirst { it.listKey == oldestKept }.let { if (it >= 0) it else items.size }
        } else {
            // Nothing recorded yet: every row counts as already there.
            items.size
        }
    }
    // Records the newest key once the composition is applied.
    val record = remember(newestKept, items) { { newestKept[0] = items.firstOrNull()?.listKey } }
    // SideEffect runs only after a composition is applied, so an abandoned composition never
    // advances the recorded key.
    SideEffect(record)
    return boundary
}
