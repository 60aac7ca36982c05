package life.lifeos.feature.roomlist.list

/**
 * Paging state of the room list: how many rows are loaded, whether more may follow, and
 * whether loading failed.
 */
data class RoomPaging(val loaded: Int, val more: Boolean, val failed: Boolean)
