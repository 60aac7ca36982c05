package life.lifeos.core.sync

import java.text.Collator
import java.time.Instant
import java.util.Locale

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.format.ServerDate

/**
 * What is on screen: the rooms of a folder, narrowed by [filters] and put in order.
 *
 * @property integrations Handed to the pin order that goes ahead of the chosen sort.
 */
data class RoomListSelection(
    val folder: RoomFolder?,
    val filters: RoomFilters,
    val locale: Locale,
    val integrations: Boolean = false,
) {
    /** The rooms that are showing, in the order they are showing. */
    fun apply(rooms: List<RoomEntry>): List<RoomEntry> {
        val on = inside(folder, rooms)
            .filter { filters.admits(it) }

        // Pins come first; the chosen sort only orders rooms the pin order holds equal. sortedWith
        // is stable, so rooms still tied keep their incoming order.
        return on.sortedWith(PinOrder.of(integrations).then(order()))
    }

    private fun order(): Comparator<RoomEntry> = when (filters.sort) {
        // Unreadable dates become Instant.MIN, so they sink to the end here and lead under Oldest.
        RoomSort.Recent -> compareByDescending { activity(it) }
        RoomSort.Oldest -> compareBy { activity(it) }
        // PRIMARY strength makes titles differing only by case or accent compare equal.
        RoomSort.Title -> Collator.getInstance(locale).also { it.strength = Collator.PRIMARY }
            .let { collator -> Comparator { a, b -> collator.compare(a.title, b.title) } }
    }

    companion object {
        /**
         * The rooms a folder holds, neither sorted nor narrowed. Without a folder, every room.
         */
        fun inside(folder: RoomFolder?, rooms: List<RoomEntry>): List<RoomEntry> {
            if (folder == null) return rooms

            // A set makes each membership check a lookup; the result follows the order of rooms,
            // not roomIds.
            val members = folder.roomIds.toSet()

            return rooms.filter { it.id in members }
        }

        /**
         * How many of the rooms a folder holds call for attention at [now].
         */
        fun markedCount(folder: RoomFolder?, rooms: List<RoomEntry>, now: Instant): Int =
            inside(folder, rooms).count { it.callsForAttention(now) }

        /**
         * Whether agent rooms are listed: the filters already ask for them, or the catalogue
         * holds at least one.
         */
        fun listsAgents(catalog: List<RoomEntry>, filters: RoomFilters): Boolean =
            filters.kinds.contains(RoomKind.Agents) || catalog.any(RoomKind.Agents::admits)

        // A room whose last activity cannot be read counts as the oldest.
        private fun activity(room: RoomEntry): Instant =
            ServerDate.parse(room.lastActivityAt) ?: Instant.MIN
    }
}
