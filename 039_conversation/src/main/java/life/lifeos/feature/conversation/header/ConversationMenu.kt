/*
 * Builds the conversation header's overflow menu from the room and timeline flows, and shows the
 * mute sheet and history confirmation dialogs that its entries open. ConversationMenu turns the
 * entry plan into a flat list of ChatMenuItem lines and renders them in an ActionMenu, enabling
 * each one according to write access. Three local flags connect the pieces: expanded drives the
 * menu, choosingMute shows the duration sheet, and historyEntry picks which confirmation dialog
 * appears. Confirming a history action closes the dialog first, then calls the model's history
 * delete or clear.
 */
package life.lifeos.feature.conversation.header

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.MuteDurationSheet
import life.lifeos.core.featurekit.RoomHistoryDialog
import life.lifeos.core.featurekit.connection.OfflineUnavailableHint
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * The conversation overflow menu. Which entries exist comes from the
 * [ChatMenuEntries] plan; this hosts the menu, the mute sheet and the
 * history confirmation dialogs.
 */
@Composable
internal fun ConversationMenu(model: ConversationModel) {
    val room by model.room.collectAsStateWithLifecycle()
    val timelineState by model.timeline.state.collectAsStateWithLifecycle()
    // Besides showing the menu, this flag is a key for menuNow, so opening the menu rereads the
    // clock before the preference lines are built.
    var expanded by remember { mutableStateOf(false) }
    var choosingMute by remember { mutableStateOf(false) }
    var historyEntry by remember { mutableStateOf<HistoryEntry?>(null) }

    val isGroup = ConversationModel.isGroup(room)
    val label =
        text(if (isGroup) StringKeys.conversationGroupMenuLabel else StringKeys.conversationChatMenuLabel)
    // Read the clock again only when the menu opens or closes, or the room changes.
    val menuNow = remember(expanded, room) { model.services.sync.now() }

    // Remembered without keys, so PreferenceEntries gets the same callback instance on every
    // recomposition; calling it only raises choosingMute.
    val openMute = remember { { choosingMute = true } }
    val preferences = PreferenceEntries(model, openMute).of(room, menuNow)
    val settingsUnavailable = text(StringKeys.conversationGroupMenuSettingsUnavailable)
    val windowClass = LocalWindowWidthClass.current
    val lines = ChatMenuLines(model, room, settingsUnavailable, windowClass.isRegular)
    // Until the timeline state arrives, both the members and the viewer id are passed as null.
    val viewer = ChatMenuViewer(timelineState?.members, timelineState?.viewerPersonId)
    // Computed once per recomposition, outside the entry mapping; when it is null, the Block entry
    // below yields no line.
    val block = partnerBlockLine(model, ChatMenuEntries.partner(room, viewer))
    // Map each abstract entry to its lines; a null line is left out.
    val entries = ChatMenuEntries.of(room, viewer).flatMap { entry ->
        when (entry) {
            ChatMenuEntry.Preferences -> preferences

            ChatMenuEntry.Block -> listOfNotNull(block)

            // Each history option returned for the current timeline state becomes one line, and
            // clicking it stores that option in historyEntry, which shows the dialog further down.
            ChatMenuEntry.History -> HistoryMenu.of(timelineState).map { chosen ->
                val onClick = remember(chosen) { { historyEntry = chosen } }
                historyLine(chosen, onClick)
            }

            else -> listOfNotNull(lines.of(entry))
        }
    }

    val canWrite = rememberCanWrite()
    // Both the offline hint and the clickable menu use the same entries.
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            icon = IconName.MORE_VERTICAL,
            label = label,
            testId = "chat-actions-open",
            onClick = { expanded = true },
        )
        ActionMenu(expanded = expanded, onDismiss = { expanded = false }) {
            // The hint is placed above the items, and ChatMenuOffline decides it from the same
            // entries and canWrite that decide each item's enabled state.
            if (ChatMenuOffline.hinted(entries, canWrite)) OfflineUnavailableHint()
            entries.forEach { entry ->
                val label = text(entry.key)
                MenuItem(
                    text = MenuItemText(label, destructive = entry.destructive),
                    testId = entry.testId,
                    icon = entry.icon,
                    state = if (ChatMenuOffline.open(entry, canWrite)) MenuItemState.Enabled else MenuItemState.Disabled,
                    onClick = remember(entry) { { expanded = false; entry.run() } },
                )
                // An entry's optional note is drawn as muted label text under its item, tagged
                // with the item's testId plus "-note".
                entry.note?.let { note ->
                    LifeOSText(
                        text = note,
                        style = TextStyle.Label,
                        color = Palette.inkMuted,
                        modifier = Modifier
                            .padding(horizontal = Spacing.step4)
                            .testTag(entry.testId + "-note"),
                    )
                }
            }
        }
    }

    // Chat mute, scoped to this conversation.
    if (choosingMute) {
        // Keyed on model, the callback launches the mute on model.scope for this room's id, with
        // the duration picked in the sheet.
        val mute: (RoomMuteDuration) -> Unit = remember(model) {
            { duration -> model.scope.launch { model.preferences.mute(model.roomId, duration) } }
        }
        MuteDurationSheet(
            onPick = mute,
            onDismiss = remember { { choosingMute = false } },
        )
    }

    // Raised only when clearing history is confirmed; KeyboardStaysClosed gets the flag and a
    // callback that lowers it again.
    var cleared by remember { mutableStateOf(false) }
    KeyboardStaysClosed(cleared) { cleared = false }

    // Confirmation dialog for the chosen history entry.
    historyEntry?.let { entry ->
        val close = remember { { historyEntry = null } }
        RoomHistoryDialog(
            action = HistoryMenu.dialog(entry, timelineState),
            onConfirm = remember(entry, model) {
                { forEveryone ->
                    close()
                    // forEveryone comes from the dialog. DeleteChat deletes, and any other entry
                    // (ClearHistory) clears the history after raising cleared.
                    if (entry == HistoryEntry.DeleteChat) {
                        model.history.delete(forEveryone)
                    } else {
                        cleared = true
                        model.history.clear(forEveryone)
                    }
                }
            },
            onDismiss = close,
        )
    }
}

/**
 * Both history options become destructive trash items that run the same open callback and differ
 * only in string key and testId; the when has a branch for each HistoryEntry value.
 */
private fun historyLine(entry: HistoryEntry, open: () -> Unit): ChatMenuItem =
    when (entry) {
        HistoryEntry.DeleteChat -> ChatMenuItem(
            key = StringKeys.messengerRoomHistoryDeleteChat,
            icon = IconName.TRASH,
            testId = "chat-actions-delete-chat",
            destructive = true,
            run = open,
        )

        HistoryEntry.ClearHistory -> ChatMenuItem(
            key = StringKeys.messengerRoomHistoryClearHistory,
            icon = IconName.TRASH,
            testId = "chat-actions-clear-history",
            destructive = true,
            run = open,
        )
    }
