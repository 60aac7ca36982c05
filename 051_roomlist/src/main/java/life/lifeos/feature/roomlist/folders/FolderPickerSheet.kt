/*
 * Lets the user pick a folder for one or more rooms in a modal sheet, or start a new folder for
 * them. The single-room entry point wraps its room in a list and hands it to the multi-room
 * version. That version reads the folder catalog from the host's model and keeps only regular
 * folders that still lack at least one of the rooms. Tapping a row launches a coroutine that asks
 * a remembered Placement to do the move. Its busy folder id drives the row spinner and its failure
 * text drives an error line. On success the sheet vibrates and closes, and a notice is posted only
 * for a lone room.
 */
package life.lifeos.feature.roomlist.folders

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.rules.regular

/** Puts a single room into a folder. */
@Composable
fun FolderPickerSheet(
    host: RegisterHost,
    room: RoomEntry,
    onDismiss: () -> Unit,
) {
    // The one-element list makes the placement notice below apply to this path.
    FolderPickerSheet(host = host, rooms = listOf(room), onDismiss = onDismiss)
}

/**
 * Puts several rooms into a folder at once.
 *
 * Only regular folders that don't already hold every one of the rooms are offered.
 */
@Composable
fun FolderPickerSheet(
    host: RegisterHost,
    rooms: List<RoomEntry>,
    onDismiss: () -> Unit,
) {
    // Collected with lifecycle awareness, so the choices are recomputed whenever the folder
    // catalog changes.
    val catalog by host.model.folders.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    val haptic = rememberHaptic()
    // Keyed on host and rooms, so busy and failure state survive recomposition but start fresh if
    // either input changes.
    val placement = remember(host, rooms) { Placement(host, rooms) }
    val toasts = LocalToastCenter.current
    // A folder is kept if at least one room is missing from it. With rooms A and B, a folder
    // holding only A is offered, while one holding both is hidden. An empty room list offers
    // nothing.
    val choices = catalog.folders.regular.filter { folder -> rooms.any { !folder.roomIds.contains(it.id) } }

    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(text(StringKeys.messengerFolderPickerTitle)),
    ) { control ->
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .formColumn(),
        ) {
            // With no choices the card is skipped, leaving only the failure line and the
            // new-folder row.
            if (choices.isNotEmpty()) {
                SectionCard(
                    modifier = Modifier.padding(
                        start = Spacing.step4,
                        top = Spacing.step1,
                        end = Spacing.step4,
                        bottom = Spacing.step4,
                    ),
                ) {
                    choices.forEach { folder ->
                        FolderChoice(
                            folder = folder,
                            busy = placement.busy == folder.id,
                            onClick = {
                                scope.launch {
                                    // A false result leaves the sheet open with no haptic.
                                    if (placement.toggle(folder, localizer)) {
                                        haptic(Haptic.Success)
                                        control.close()
                                        // Only a single room gets a placement notice.
                                        val single = rooms.singleOrNull() ?: return@launch
                                        // With no toast center provided, the notice is silently
                                        // skipped.
                                        toasts?.let { PlacementNotice(host, it, localizer).placed(single, folder) }
                                    }
                                }
                            },
                        )
                    }
                }
            }
            // Shown even when no folder choices remain.
            placement.failure?.let {
                InlineStatus(
                    text = it,
                    modifier = Modifier.padding(start = Spacing.step4, end = Spacing.step4, bottom = Spacing.step3),
                    tone = InlineStatusTone.Error,
                )
            }
            // Always offered; passes the ids of every selected room to folder creation.
            MenuRow(
                title = text(StringKeys.messengerFolderPickerNewFolder),
                icon = IconName.PLUS,
                testId = "folder-picker-new",
                onClick = { host.sheets.createFolder(rooms.map { it.id }) },
            )
        }
    }
}

/** A folder to put the rooms into; shows a spinner while the move is running. */
@Composable
private fun FolderChoice(
    folder: RoomFolder,
    busy: Boolean,
    onClick: () -> Unit,
) {
    MenuRow(
        title = folder.title,
        icon = IconName.FOLDER,
        testId = "folder-picker-folder",
        onClick = onClick,
    ) {
        // The spinner is placed in the row's trailing content only while this folder's move is
        // running.
        if (busy) Spinner()
    }
}
