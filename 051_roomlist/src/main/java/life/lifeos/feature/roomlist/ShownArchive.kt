package life.lifeos.feature.roomlist

import life.lifeos.core.contracts.RoomArchiveSummary

/**
 * An archive summary as shown in the room list, together with its pinned state.
 */
internal class ShownArchive(
    val summary: RoomArchiveSummary,
    val pinned: Boolean,
)
