package life.lifeos.feature.roomlist

import life.lifeos.feature.roomlist.list.RoomListSheets

// Opens the compose sheet from the title bar.
internal class ComposeSheetsAction(private val sheets: RoomListSheets) : () -> Unit {
    /**
     * Not a suspending function, so it can serve directly as a click handler.
     */
    override fun invoke() {
        sheets.compose()
    }
}
