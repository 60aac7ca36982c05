/*
 * Shows a toast after a drop places a room in a folder, with an undo action that takes it back
 * out. The action launches a coroutine on the host scope, which looks the folder up again by id in
 * the live folder state and toggles the room's membership once more. A failed undo raises a second
 * toast, without an action, that carries the error's message.
 */
package life.lifeos.feature.roomlist.folders

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.list.RegisterHost

/**
 * The undo hint shown after a drop places a room in a folder, and the undo that reverses the change.
 */
class PlacementNotice(
    private val host: RegisterHost,
    private val toasts: ToastCenter,
    private val localizer: Localizer,
) {
    fun placed(room: RoomEntry, folder: RoomFolder) {
        // The same room and folder names fill both the placed notice and any later failure notice.
        val variables = mapOf("room" to room.title, "folder" to folder.title)
        // The action keeps only the folder id, not the folder, so undo reads current membership
        // when pressed.
        val undo = ToastCenter.Action(
            title = localizer.text(StringKeys.messengerDropNoticeUndo),
            testId = "drop-notice-undo",
            returnFocus = host.sheets.rowFocus(room.id),
            perform = { host.scope.launch { undo(room, folder.id, variables) } },
        )
        toasts.notice(
            localizer.text(StringKeys.messengerDropNoticePlaced, variables),
            undo,
        )
    }

    // Re-read the folder: there is nothing to undo once it is gone.
    private suspend fun undo(
        room: RoomEntry,
        folderId: String,
        variables: Map<String, String>,
    ) {
        val folder = host.model.folders.state.value.folders.firstOrNull { it.id == folderId } ?: return
        try {
            // Toggling again flips the membership that the drop set.
            host.model.folders.toggle(room.id, folder)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled undo is never shown as a failure.
            throw e
        } catch (e: Exception) {
            // The failure text reuses the placed variables plus a "reason" entry, and passes no
            // action.
            toasts.notice(
                localizer.text(
                    StringKeys.messengerDropNoticeRemoveFailed,
                    variables + ("reason" to localizer.message(e)),
                ),
                null,
            )
        }
    }
}
