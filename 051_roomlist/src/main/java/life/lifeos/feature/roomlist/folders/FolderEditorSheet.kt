/*
 * Shows an expanded bottom sheet for editing one room folder: a name field, a room picker fed by
 * the shared catalog, reordering among the other folders, and save and delete actions. The
 * top-level sheet holds an EditorState for the folder, and the form reads and writes it. Save and
 * confirmed delete both go through the function from rememberPerform, which sets the busy flag,
 * runs the folder service call in the composition's coroutine scope, and closes the sheet only on
 * success. While busy, the sheet cannot be dismissed and neither action starts again; a failure
 * leaves the sheet open with an error line.
 */
package life.lifeos.feature.roomlist.folders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SheetControl
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys as L
import life.lifeos.feature.roomlist.list.RegisterHost

/**
 * The edit sheet for a folder. Besides the title and the room choice, this
 * editor reorders the folder among the others ([FolderOrderBlock]) and adds
 * the destructive, confirmed **Delete** action.
 */
@Composable
fun FolderEditorSheet(host: RegisterHost, folder: RoomFolder, onDismiss: () -> Unit) {
    // Keyed on folder, so opening the sheet for a different folder starts a fresh state and does
    // not keep edits from the previous one.
    val state = remember(folder) { EditorState(folder) }
    // Blocking dismissal while busy keeps the sheet on screen until the running save or delete has
    // finished and can show its error.
    LifeOSSheet(
        onDismiss = onDismiss,
        dismissible = !state.busy,
        style = SheetStyle(expanded = true),
        head = SheetHead(title = text(L.foldersEditTitle)),
    ) { control ->
        FolderEditorForm(host, state, control)
    }
}

@Composable
private fun ColumnScope.FolderEditorForm(
    host: RegisterHost,
    state: EditorState,
    control: SheetControl,
) {
    val folder = state.folder
    // The scope belongs to this composition, so save and delete are cancelled if the form leaves
    // composition.
    val scope = rememberCoroutineScope()
    val service = host.model.folders
    val perform = rememberPerform(state, scope, control)

    Column(
        modifier = Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState())
            .formListColumn()
            .padding(FolderFormPadding),
        verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        horizontalAlignment = Alignment.Start,
    ) {
        // Reordering works on folder.id directly and is separate from the draft, so it is not
        // counted in the save button's change count.
        FolderOrderBlock(host, folder.id)

        FolderNameField(state.title, { state.title = it }, state.busy)

        FolderRoomChoice(host, state)

        // Set by rememberPerform when save or delete fails, and cleared at the start of the next
        // attempt.
        state.failure?.let {
            InlineStatus(
                text = it,
                modifier = Modifier.testTag("folder-dialog-error"),
                tone = InlineStatusTone.Error,
            )
        }
    }

    ActionBar(
        primary = ActionBarItem(
            title = submitTitle(state),
            onClick = {
                if (state.draft.canSubmit(folder) && !state.busy) {
                    perform { service.update(folder.id, state.draft) }
                }
            },
            testId = "folder-dialog-submit",
        ),
        secondary = ActionBarItem(
            title = text(L.foldersDelete),
            onClick = { if (!state.busy) state.confirmingDelete = true },
            testId = "folder-dialog-delete",
        ),
        busy = state.busy,
        enabled = state.draft.canSubmit(folder),
        secondaryKind = ButtonKind.Danger,
    )

    if (state.confirmingDelete) {
        // Removal runs through the same perform function as save, so a successful delete also
        // closes the sheet and a failed one shows the error line.
        DeleteConfirm(folder, state) { perform { service.remove(folder.id) } }
    }
}

/**
 * The room picker for the folder, with a "load more" entry while the catalog
 * has more rooms, and an error line once the draft exceeds the room limit.
 */
@Composable
private fun FolderRoomChoice(host: RegisterHost, state: EditorState) {
    val catalog = host.model.context.catalog
    val shown by catalog.state.collectAsStateWithLifecycle()
    // Loading more runs in the host model's scope rather than this sheet's scope. The entry is
    // null when the catalog reports no more rooms, so no "load more" row is shown.
    val more = PickMore(shown.isLoadingMore) {
        host.model.scope.launch { catalog.loadMore() }
    }.takeIf { shown.hasMore }

    FolderPicks(
        PickSource(shown.rooms, state.folder.roomIds, more, true),
        state.chosen,
    )

    // The message always shows the number 200, whatever check withinRoomLimit performs.
    if (!state.draft.withinRoomLimit) {
        InlineStatus(
            text = text(L.nativeFoldersRoomLimit, mapOf("limit" to 200)),
            modifier = Modifier.testTag("folder-dialog-limit"),
            tone = InlineStatusTone.Error,
        )
    }
}

/**
 * Runs a piece of work with the sheet marked busy: closes the sheet when it
 * succeeds and shows the localized error text when it fails.
 */
@Composable
private fun rememberPerform(
    state: EditorState,
    scope: CoroutineScope,
    control: SheetControl,
): (suspend () -> Unit) -> Unit {
    val localizer = LocalLocalizer.current
    // Remembered on its inputs so recompositions reuse one lambda unless the state, scope, sheet
    // control or localizer changes.
    return remember(state, scope, control, localizer) {
        { work: suspend () -> Unit ->
            state.busy = true
            state.failure = null
            scope.launch {
                try {
                    work()
                    control.close()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    state.failure = localizer.message(e)
                } finally {
                    state.busy = false
                }
            }
        }
    }
}

@Composable
private fun submitTitle(state: EditorState): String {
    if (state.busy) return text(L.foldersSaving)
    // For example, 3 changes give the "save changes" text with count 3, and 0 changes fall back to
    // the plain Save label.
    val changes = state.draft.changes(state.folder)
    return if (changes > 0) {
        text(L.foldersSaveChanges, mapOf("count" to changes))
    } else {
        text(L.commonSave)
    }
}

/**
 * The destructive-confirm dialog, titled and described with the folder's own
 * title. It asks once more before removing the folder.
 */
@Composable
private fun DeleteConfirm(folder: RoomFolder, state: EditorState, onConfirm: () -> Unit) {
    // Both buttons close the dialog first. Confirm then starts the removal, and the sheet stays
    // open, marked busy, until the removal finishes.
    val dismiss = { state.confirmingDelete = false }
    ConfirmDialog(
        text = DialogText(
            title = text(L.foldersDeleteTitle, mapOf("title" to folder.title)),
            message = text(L.foldersDeleteBody, mapOf("title" to folder.title)),
        ),
        confirm = DialogAction(
            title = text(L.foldersDelete),
            testId = "folder-dialog-delete-confirm",
            onClick = {
                dismiss()
                onConfirm()
            },
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(L.commonCancel),
            testId = "folder-dialog-delete-cancel",
            onClick = dismiss,
        ),
    )
}
