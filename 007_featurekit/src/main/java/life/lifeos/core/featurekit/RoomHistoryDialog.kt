/*
 * Shows a single confirmation for clearing a room's history or deleting a chat, with an optional
 * for-everyone switch. RoomHistoryAction decides the title and whether the switch appears. The
 * composable keeps the switch state and passes it to onConfirm.
 */
package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogOption
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.ChatDeletion

/** What a room-history confirmation is about: clearing the history, or deleting the chat. */
sealed interface RoomHistoryAction {
    /** Whether the dialog offers doing it for everyone in the chat too. */
    val offersEveryone: Boolean

    data class Clearing(override val offersEveryone: Boolean) : RoomHistoryAction

    /** Only a direct chat has someone else to delete it for. */
    data class Deleting(val deletion: ChatDeletion) : RoomHistoryAction {
        /**
         * Any deletion other than Direct hides the switch.
         */
        override val offersEveryone: Boolean get() = deletion == ChatDeletion.Direct
    }

    companion object {
        /** Clearing the history for this viewer only. */
        val Clear: RoomHistoryAction = Clearing(offersEveryone = false)

        /** Clearing; a direct chat may also clear it for the other person. */
        fun clearing(direct: Boolean): RoomHistoryAction = if (direct) Clearing(offersEveryone = true) else Clear

        fun deleting(deletion: ChatDeletion): RoomHistoryAction = Deleting(deletion)
    }
}

/** Confirms a history clear or a chat delete; [onConfirm] receives whether it is for everyone. */
@Composable
fun RoomHistoryDialog(
    action: RoomHistoryAction,
    onConfirm: (forEveryone: Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on action, so showing the dialog for a different action starts the switch unchecked
    // again.
    var forEveryone by remember(action) { mutableStateOf(false) }
    val deleting = action is RoomHistoryAction.Deleting
    ConfirmDialog(
        text = DialogText(
            title = text(if (deleting) StringKeys.messengerRoomHistoryDeleteChat else StringKeys.messengerRoomHistoryClearHistory),
            message = if (forEveryone) text(StringKeys.messengerRoomHistoryDeleteHintForEveryone) else null,
        ),
        confirm = DialogAction(
            title = text(if (deleting) StringKeys.messengerRoomHistoryDeleteConfirm else StringKeys.messengerRoomHistoryClearHistory),
            testId = "room-history-confirm",
            onClick = { onConfirm(forEveryone) },
            destructive = true,
        ),
        cancel = DialogAction(text(StringKeys.messengerRoomHistoryCancel), "room-history-cancel", onDismiss),
        option = if (action.offersEveryone) {
            DialogOption(text(StringKeys.messengerRoomHistoryDeleteForEveryone), forEveryone, "room-history-everyone", { forEveryone = it })
        } else {
            null
        },
    )
}
