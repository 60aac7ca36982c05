/*
 * Renders the room list's modal UI from the sheet state on the host. At most one sheet is shown,
 * picked by the current sheet value. Each confirmation dialog is shown while its own pending field
 * is non-null. Each dialog closes by clearing its own field, and its confirm action then calls the
 * host model's actions, selection or folders. Muting and folder removal run in coroutines on the
 * host scope. Folder failures are reported through the list context, while cancellation
 * propagates.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogOption
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.MuteDurationSheet
import life.lifeos.core.featurekit.RoomHistoryAction
import life.lifeos.core.featurekit.RoomHistoryDialog
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.ChatDeletion
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.showError
import life.lifeos.feature.roomlist.folders.FolderEditorSheet
import life.lifeos.feature.roomlist.folders.FolderOrderSheet
import life.lifeos.feature.roomlist.folders.FolderPickerSheet

/**
 * The list's modal flows: the active sheet, the pending confirmation dialogs and the face consent
 * sheet.
 */
@Composable
internal fun RoomListDialogs(host: RegisterHost) {
    val sheets = host.sheets
    // Keyed on the sheets holder, so the lambda keeps its identity while that object is unchanged.
    // Clearing the sheet makes the next composition take the null branch.
    val dismissSheet = remember(sheets) { { sheets.sheet = null } }
    when (val current = sheets.sheet) {
        is RoomListSheet.EditFolder -> FolderEditorSheet(host, current.folder, dismissSheet)
        is RoomListSheet.Place -> FolderPickerSheet(host, current.rooms, dismissSheet)
        is RoomListSheet.Mute ->
            MuteDurationSheet(
                onPick = { duration ->
                    host.scope.launch {
                        // One launched coroutine mutes every room in the sheet, one after another,
                        // with the same picked duration.
                        for (room in current.rooms) host.model.preferences.mute(room, duration)
                    }
                },
                onDismiss = dismissSheet,
            )
        // Matched by equality rather than type, since this case carries no data.
        RoomListSheet.OrderFolders -> FolderOrderSheet(host, dismissSheet)
        // Nothing to show here for these.
        RoomListSheet.Filters, null -> Unit
    }
    // These dialogs do not depend on the sheet or on each other. If several pending fields are set
    // at once, each of their dialogs is composed in the same pass.
    sheets.exit?.let { room -> ExitDialog(room, host) }
    sheets.deletingChat?.let { room -> DeleteChatDialog(room, host) }
    sheets.deletingMany?.let { rooms -> SelectionDeleteDialog(rooms, host) }
    sheets.deletingFolder?.let { folder -> FolderDeleteDialog(folder, host) }
    // Composed on every pass, whatever the sheet and pending fields hold.
    FaceConsentSheet(host)
}

/**
 * Wires the generic exit confirmation to the host: dismissing clears the pending exit field, and
 * confirming asks the model to exit the room.
 */
@Composable
private fun ExitDialog(
    room: RoomEntry,
    host: RegisterHost,
) {
    // Remembered so the dialog receives the same callbacks across recompositions.
    val dismiss = remember(host) { { host.sheets.exit = null } }
    // Keyed on the room as well, so a changed pending room gets a callback for that room rather
    // than the earlier one.
    val confirm = remember(room, host) { { host.model.actions.exit(room) } }
    RoomExitConfirm(room, onConfirm = confirm, onDismiss = dismiss)
}

/**
 * Exit confirmation for a room. The title, question and stay label come from [ExitCopy]; confirming
 * closes the dialog before running [onConfirm].
 */
@Composable
fun RoomExitConfirm(
    room: RoomEntry,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Copy is recomputed from the room on each composition.
    val copy = ExitCopy.of(room)
    ConfirmDialog(
        text = DialogText(title = text(copy.title), message = text(copy.question)),
        confirm =
            DialogAction(
                text(StringKeys.conversationLeaveRoomConfirm),
                "room-exit-confirm",
                destructive = true,
                onClick = remember(onConfirm, onDismiss) {
                    {
                        // Dismissal runs before the confirm callback, the same order the other
                        // dialogs in this file use.
                        onDismiss()
                        onConfirm()
                    }
                },
            ),
        cancel = DialogAction(text(copy.stay), "room-exit-cancel", onDismiss),
    )
}

/**
 * Deletes a single chat through the shared [RoomHistoryDialog], which asks whether to delete it for
 * everyone.
 */
@Composable
private fun DeleteChatDialog(
    room: RoomEntry,
    host: RegisterHost,
) {
    // Clearing the field removes this dialog from the next composition.
    val dismiss = remember(host) { { host.sheets.deletingChat = null } }
    // No deletion applies to this room, so the dialog just closes.
    val deletion = ChatDeletion.of(room) ?: return dismiss()
    val action = RoomHistoryAction.deleting(deletion)
    RoomHistoryDialog(
        action = action,
        onConfirm =
            remember(dismiss, host, room) {
                { forEveryone ->
                    dismiss()
                    // The flag is the choice made in the shared history dialog.
                    host.model.actions.deleteChat(room, forEveryone)
                }
            },
        onDismiss = dismiss,
    )
}

/**
 * Deletes the selected rooms. The dialog states how many owned rooms are skipped and offers
 * "delete for everyone" when the plan allows it.
 */
@Composable
private fun SelectionDeleteDialog(
    rooms: List<RoomEntry>,
    host: RegisterHost,
) {
    // Clearing the field takes this dialog out of composition.
    val dismiss = remember(host) { { host.sheets.deletingMany = null } }
    // The plan is rebuilt from the rooms on every composition.
    val plan = SelectionPlan(rooms)
    // Local to this dialog, so it starts unchecked each time the dialog enters composition.
    var forEveryone by remember { mutableStateOf(false) }
    val localizer = host.model.context.localizer
    ConfirmDialog(
        text = selectionDeleteText(plan, forEveryone, localizer),
        confirm =
            DialogAction(
                text(StringKeys.messengerRoomHistoryDeleteConfirm),
                "room-selection-delete-confirm",
                destructive = true,
                onClick =
                    remember(dismiss, host, plan) {
                        {
                            dismiss()
                            // Selection mode is left before the departures are requested.
                            host.model.selection.exit()
                            // The delegated state is read when the click happens, so departures
                            // use the checkbox value at that moment, not its value when the lambda
                            // was remembered.
                            host.model.actions.departAll(
                                plan.departures(forEveryone),
                                StringKeys.messengerUndoChatsDeleted,
                            )
                        }
                    },
            ),
        cancel = DialogAction(text(StringKeys.messengerRoomHistoryCancel), "room-selection-delete-cancel", dismiss),
        option =
            DialogOption(
                title = text(StringKeys.messengerRoomHistoryDeleteForEveryone),
                checked = forEveryone,
                testId = "room-selection-delete-for-everyone",
                onCheckedChange = { forEveryone = it },
                icon = IconName.USERS,
            ).takeIf { plan.offersForEveryone },
    )
}

/**
 * Title with the number of deletable rooms; the body joins the deletion hint and, when owned rooms
 * are skipped, a note on how many.
 */
fun selectionDeleteText(
    plan: SelectionPlan,
    forEveryone: Boolean,
    localizer: Localizer,
): DialogText {
    // The hint depends on the checkbox. Ticking it swaps in the for-everyone wording, which is why
    // the text follows the option's state.
    val hint =
        localizer.text(
            if (forEveryone) StringKeys.messengerRoomHistoryDeleteHintForEveryone else StringKeys.messengerSelectionDeleteHint,
        )
    // This is null when no owned rooms are skipped. For example, with zero skipped the message is
    // only the hint. With two skipped, the message is the hint, a blank line, then the skipped
    // note.
    val skipped =
        localizer.text(StringKeys.messengerSelectionSkippedOwned, mapOf("count" to plan.skippedOwned))
            .takeIf { plan.skippedOwned > 0 }
    // The count reflects deletable rooms only. For example, five selected with two owned skipped
    // could read three, depending on the plan. The skipped note doubles as emphasis, or null when
    // absent.
    return DialogText(
        title = localizer.text(StringKeys.messengerSelectionDeleteTitle, mapOf("count" to plan.deletable.size)),
        message = listOfNotNull(hint, skipped).joinToString("\n\n"),
        emphasis = skipped,
    )
}

/**
 * Confirms removal of a single folder, naming it by title in both the heading and the body.
 */
@Composable
private fun FolderDeleteDialog(
    folder: RoomFolder,
    host: RegisterHost,
) {
    val dismiss = remember(host) { { host.sheets.deletingFolder = null } }
    val context = host.model.context
    ConfirmDialog(
        text =
            DialogText(
                title = text(StringKeys.foldersDeleteTitle, mapOf("title" to folder.title)),
                message = text(StringKeys.foldersDeleteBody, mapOf("title" to folder.title)),
            ),
        confirm =
            DialogAction(
                text(StringKeys.foldersDelete),
                "folder-delete-confirm",
                destructive = true,
                onClick =
                    remember(dismiss, host, context, folder) {
                        {
                            // The dialog closes at once. Removal finishes later on the host scope,
                            // so any error appears after the dialog is gone.
                            dismiss()
                            host.scope.launch {
                                // The folder is removed by its id, not by the folder object.
                                runCatchingFolder(context) { host.model.folders.remove(folder.id) }
                            }
                        }
                    },
            ),
        cancel = DialogAction(text(StringKeys.commonCancel), "folder-delete-cancel", dismiss),
    )
}

/** Runs a folder change and shows any failure through [context]; cancellation is rethrown. */
private suspend fun runCatchingFolder(
    context: RoomListContext,
    work: suspend () -> Unit,
) = run {
    // Wraps suspend work so the caller's coroutine does not fail on ordinary exceptions.
    try {
        work()
    } catch (cause: CancellationException) {
        // Rethrown so a cancelled scope ends the coroutine instead of showing a cancellation as an
        // error.
        throw cause
    } catch (cause: Exception) {
        // Other exceptions are reported and then swallowed. Throwables that are not Exceptions are
        // not caught here.
        context.showError(cause)
    }
}
