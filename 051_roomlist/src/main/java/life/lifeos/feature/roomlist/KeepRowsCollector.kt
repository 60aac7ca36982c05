package life.lifeos.feature.roomlist

import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.feature.roomlist.list.RoomListSheets

// Tells the sheets which room ids are still present in the list.
internal class KeepRowsCollector(private val sheets: RoomListSheets) : FlowCollector<List<RoomEntry>> {
    override suspend fun emit(rooms: List<RoomEntry>) {
        // A set of ids, so duplicate room ids collapse and an empty list keeps none.
        sheets.keepRows(rooms.mapTo(HashSet(), RoomEntry::id))
    }
}
