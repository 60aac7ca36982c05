package life.lifeos.feature.roomlist.list

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.sync.PinOrder

/**
 * The register split into a fixed head and the rest of the rooms, and whether a divider is drawn
 * between them.
 */
internal data class RegisterSections(
    val fixed: List<RoomEntry>,
    val rest: List<RoomEntry>,
    val divided: Boolean,
) {
    companion object {
        fun of(rooms: List<RoomEntry>, invitations: Int, saved: Boolean = false): RegisterSections {
            // The leading rooms that PinOrder keeps on top form the head; everything after is the rest.
            val fixed = rooms.takeWhile { PinOrder.fixedOnTop(it) }
            // The rest starts right after the head, so a pinned room further down stays in the
            // rest.
            val rest = rooms.drop(fixed.size)
            // A divider needs something above it (the head or the saved room) and something below
            // it (rooms or invitations).
            val divided = (fixed.isNotEmpty() || saved) && (rest.isNotEmpty() || invitations > 0)
            // For example, an empty head with saved set and two invitations still draws a divider.
            return RegisterSections(fixed, rest, divided)
        }
    }
}
