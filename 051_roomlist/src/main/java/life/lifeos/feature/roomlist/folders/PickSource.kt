package life.lifeos.feature.roomlist.folders

import life.lifeos.core.contracts.RoomEntry

/**
 * What the room picker shows: the rooms to present, the pinned room ids, the way to load
 * more, and whether the list is grouped.
 */
class PickSource(
    val rooms: List<RoomEntry>,
    val pinned: List<String>,
    val more: PickMore?,
    val grouped: Boolean = false,
)
