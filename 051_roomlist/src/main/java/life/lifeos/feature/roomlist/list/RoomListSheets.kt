package life.lifeos.feature.roomlist.list

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder

/**
 * The list screen's sheet and confirm state, lifted out of the page.
 */
@Stable
class RoomListSheets {
    /**
     * Each opener below overwrites this, so opening a sheet replaces whichever was open; null
     * means none is shown.
     */
    var sheet by mutableStateOf<RoomListSheet?>(null)

    var exit by mutableStateOf<RoomEntry?>(null)

    /** The create-folder form, seeded with the list given to [createFolder] (empty by
     * default). */
    var folderCreation by mutableStateOf<FolderCreation?>(null)
    var deletingChat by mutableStateOf<RoomEntry?>(null)
    var deletingMany by mutableStateOf<List<RoomEntry>?>(null)
    var deletingFolder by mutableStateOf<RoomFolder?>(null)

    /** Focus requesters of the list's rows, keyed by room id. */
    private val rowRequesters = LinkedHashMap<String, FocusRequester>()

    /** The row's requester, created if absent. */
    fun rowFocus(roomId: String): FocusRequester = rowRequesters.getOrPut(roomId) { FocusRequester() }

    /** Drops the requesters of rows not in [known], so the map tracks the list. */
    fun keepRows(known: Set<String>) {
        // Removing through the key view drops the whole entry, so requesters of vanished rows are
        // released.
        rowRequesters.keys.retainAll(known)
    }

    /** How many times compose has been asked for; only [compose] advances it. */
    var composeRequests by mutableIntStateOf(0)
        private set

    fun compose() {
        // A counter rather than a flag: every call yields a new value, so repeated requests each
        // register as a change.
        composeRequests++
    }

    /**
     * Replaces any form already in progress with a fresh one.
     */
    fun createFolder(seed: List<String> = emptyList()) {
        folderCreation = FolderCreation(seed)
    }

    fun editFolder(folder: RoomFolder) {
        sheet = RoomListSheet.EditFolder(folder)
    }

    fun orderFolders() {
        sheet = RoomListSheet.OrderFolders
    }

    fun place(room: RoomEntry) {
        sheet = RoomListSheet.Place(room)
    }

    fun place(rooms: List<RoomEntry>) {
        sheet = RoomListSheet.Place(rooms)
    }

    fun mute(room: RoomEntry) {
        sheet = RoomListSheet.Mute(room)
    }

    fun mute(rooms: List<RoomEntry>) {
        sheet = RoomListSheet.Mute(rooms)
    }
}
