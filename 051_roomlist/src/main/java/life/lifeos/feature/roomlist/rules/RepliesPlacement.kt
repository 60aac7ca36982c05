package life.lifeos.feature.roomlist.rules

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.format.ServerDate

/**
 * Where "Agent replies" sits in the list.
 *
 * It sorts among the rooms by activity: before the first room whose last
 * activity is older than the latest reply.
 */
object RepliesPlacement {

    /**
     * The index to place the section row at. Null when [repliedAt] can't be
     * parsed, or when no loaded room is older and [more] rooms are still to come;
     * otherwise the end of [rest] if no room is older.
     */
    fun index(rest: List<RoomEntry>, repliedAt: String, more: Boolean): Int? {
        val at = ServerDate.parse(repliedAt) ?: return null
        val below = rest.indexOfFirst { room ->
            val own = ServerDate.parse(room.lastActivityAt) ?: return@indexOfFirst false
            // Strictly older, so a room with the same time as the reply stays above the row.
            own < at
        }
        return when {
            below >= 0 -> below
            // An older room may still arrive with the next page, so there is no place yet.
            more -> null
            else -> rest.size
        }
    }
}
