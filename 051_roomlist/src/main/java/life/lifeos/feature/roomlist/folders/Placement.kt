package life.lifeos.feature.roomlist.folders

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.Localizer
import life.lifeos.feature.roomlist.list.RegisterHost

/**
 * Places one room — or several, when a multi-selection is dropped whole — into a folder by repeated
 * toggle, guarding each toggle with the folder's live room ids, and keeps the busy/failure state.
 */
class Placement(
    val host: RegisterHost,
    val rooms: List<RoomEntry>,
) {
    constructor(host: RegisterHost, room: RoomEntry) : this(host, listOf(room))

    /** The folder receiving the current batch's membership — `null` when idle. */
    var busy by mutableStateOf<String?>(null)
    var failure by mutableStateOf<String?>(null)

    /**
     * Toggles a single room in [folder], or places several rooms there. Returns whether the change
     * landed.
     */
    suspend fun toggle(folder: RoomFolder, localizer: Localizer): Boolean {
        // Only one batch runs at a time. A second call while busy returns false and leaves the
        // current failure text as it is.
        if (busy != null) return false
        busy = folder.id
        failure = null
        return try {
            // One room takes a plain toggle, so dropping it on a folder it is already in removes
            // it. Several rooms go through placeAll, which only adds.
            if (rooms.size == 1) {
                host.model.folders.toggle(rooms.single().id, folder)
            } else {
                placeAll(folder)
            }
            true
        } catch (e: CancellationException) {
            throw e
        } catch (error: Exception) {
            failure = localizer.message(error)
            false
        } finally {
            busy = null
        }
    }

    /**
     * Moves every dragged room into [folder], re-reading membership as each one lands so a concurrent
     * toggle cannot flip a room the wrong way. A room already inside [folder] is left untouched — moving
     * a mixed selection places it, it never releases it.
     */
    private suspend fun placeAll(folder: RoomFolder) {
        // Checked against the snapshot passed in. If every room is already inside, nothing is
        // toggled and the call still reports success.
        val missing = rooms.filter { it.id !in folder.roomIds }
        for (room in missing) {
            // Re-read the folder each time: toggling the previous room updated its membership.
            val live = host.model.folders.state.value.folders.firstOrNull { it.id == folder.id } ?: folder
            if (room.id !in live.roomIds) host.model.folders.toggle(room.id, live)
        }
    }
}
