package life.lifeos.feature.roomlist.folders

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import life.lifeos.core.contracts.RoomFolder
import life.lifeos.feature.roomlist.rules.FolderDraft

/**
 * The editor's working state for one folder: the name, the picked rooms, the in-flight
 * flag, the failure message and the delete confirmation.
 */
internal class EditorState(val folder: RoomFolder) {
    var title by mutableStateOf(folder.title)
    /**
     * Kept as a plain State rather than a delegate, so callers read and replace the whole picked
     * list through chosen.value.
     */
    val chosen = mutableStateOf(folder.roomIds)
    var busy by mutableStateOf(false)
    var failure by mutableStateOf<String?>(null)
    var confirmingDelete by mutableStateOf(false)

    /**
     * The title is trimmed here, so surrounding spaces never reach the draft.
     */
    val draft: FolderDraft get() = FolderDraft(title.trim(), chosen.value)
}
