package life.lifeos.core.realtime

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Keeps the presence directory registered against the current set of audience ids.
 *
 * New ids are tracked before the previous ones are released; both calls run
 * non-cancellably so a cancelled caller never leaves the registration half-swapped.
 */
class PresenceFollow(
    private val presence: PresenceDirectory,
) {
    private var tracked = emptyList<String>()

    /**
     * Register [ids] as the presence audiences, releasing whatever was registered
     * before. A no-op when nothing changed.
     */
    suspend fun follow(ids: List<String>) {
        // Dropping empty ids, duplicates and order means ["b","a","a",""] and ["a","b"] compare
        // equal, so reordering alone never re-registers.
        val next = ids.filter { it.isNotEmpty() }.distinct().sorted()
        if (next == tracked) return
        val previous = tracked
        // Updated before the suspending calls, so a repeat call with the same ids returns early.
        tracked = next
        withContext(NonCancellable) {
            if (next.isNotEmpty()) presence.track(next)
            if (previous.isNotEmpty()) presence.untrack(previous)
        }
    }

    /** Stop registering entirely. */
    suspend fun stop() = follow(emptyList())
}
