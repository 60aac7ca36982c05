package life.lifeos.feature.roomlist.archive

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import life.lifeos.core.contracts.RoomEntry

/**
 * What the "ask first" dialogs are about right now.
 */
class ArchiveAsks {
    /**
     * Compose state, so setting it recomposes readers; null means no dialog.
     */
    var exiting by mutableStateOf<RoomEntry?>(null)
    var deleting by mutableStateOf<RoomEntry?>(null)
}
