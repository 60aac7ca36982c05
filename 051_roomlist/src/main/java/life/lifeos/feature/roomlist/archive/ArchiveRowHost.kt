package life.lifeos.feature.roomlist.archive

import life.lifeos.feature.roomlist.RoomListContext

/**
 * Bundle the archive row composables hang off: the [ArchiveList] the rows come from, the shared
 * [RoomListContext], and the archive's [ArchiveAsks].
 */
class ArchiveRowHost(
    val archive: ArchiveList,
    val context: RoomListContext,
    val asks: ArchiveAsks,
)
