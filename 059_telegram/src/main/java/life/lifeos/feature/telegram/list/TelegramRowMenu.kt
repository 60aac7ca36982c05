/*
 * Draws one Telegram chat row with swipe actions, a long-press or pointer action menu, a
 * confirmation dialog and a mute-duration sheet. TelegramMenuRow keeps the local UI state (how the
 * menu was opened, which command awaits confirmation, whether the mute picker is up), and sends
 * swipe and menu commands through one perform lambda that applies the offline write gate before
 * calling the caller's run. Menu picks go through pick, which sends confirmed commands to
 * Confirmation first, and that dialog then calls run itself with the revoke choice. Mute never
 * reaches run straight from a command; it opens MuteDurationSheet, whose pick calls run with the
 * chosen duration. While hooks.checked is non-null the row is in selection mode, so taps toggle
 * selection and no swipe commands are built.
 */
package life.lifeos.feature.telegram.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogOption
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.EdgeSwipeRow
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuOpening
import life.lifeos.core.designsystem.MenuWidth
import life.lifeos.core.designsystem.SelectionMark
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.swipeActionSemantics
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.MuteDurationSheet
import life.lifeos.core.featurekit.muteEndText
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.connection.OfflineUnavailableHint
import life.lifeos.core.featurekit.telegram.ChatCommand
import life.lifeos.core.featurekit.telegram.ChatCommands
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.ChatActionChoice
import life.lifeos.core.telegram.TelegramChatMute

/**
 * Swipe row plus action menu for one chat row.
 */
@Composable
fun TelegramMenuRow(
    data: RowData,
    open: () -> Unit,
    run: (TelegramDialog, ChatCommand, ChatActionChoice) -> Unit,
) = TelegramMenuRow(
    data,
    RowHooks(open = open, run = run),
)

/**
 * Full form of the row; the overload above only wraps open and run into RowHooks and leaves the
 * selection hooks unset.
 */
@Composable
fun TelegramMenuRow(data: RowData, hooks: RowHooks) {
    val dialog = data.dialog
    val run = hooks.run
    // How the menu was opened. Null while closed.
    var opening by remember { mutableStateOf<MenuOpening?>(null) }

    // The command awaiting confirmation. Its presence drives the dialog.
    var confirming by remember { mutableStateOf<ChatCommand?>(null) }
    // The menu entry only opens the duration picker; the mute itself stays behind the normal
    // action dispatch.
    var choosingMute by remember { mutableStateOf(false) }
    val haptic = rememberHaptic()
    // While selecting, taps toggle the row instead of opening the chat, and there are no swipe actions.
    val selecting = hooks.checked != null
    // An empty list here means EdgeSwipeRow gets no swipe actions in selection mode; the menu's
    // own item list is built separately in RowMenu.
    val commands = if (selecting) emptyList() else ChatCommands.of(dialog, data.muted)
    // Checked rows and rows with a pointer-opened menu draw as selected.
    val shown = data.copy(selected = data.selected || hooks.checked == true || opening is MenuOpening.Pointer)

    // Commands pass the offline write gate here.
    val canWrite = rememberCanWrite()
    val toasts = LocalToastCenter.current
    val offline = text(StringKeys.nativeOfflineUnavailable)
    // Remembered on every captured value so a change in write access or in the toast text rebuilds
    // the lambda. The gate is checked first, so offline even Mute only shows the warning toast and
    // never opens the picker. Other commands run at once with a default ChatActionChoice.
    val perform: (ChatCommand) -> Unit = remember(dialog, run, canWrite, toasts, offline) {
        { command: ChatCommand ->
            if (!canWrite) {
                toasts?.show(offline, ToastCenter.Kind.Warning)
            } else if (command == ChatCommand.Mute) {
                choosingMute = true
            } else {
                run(dialog, command, ChatActionChoice())
            }
        }
    }

    // When no select hook is given, taps in selection mode do nothing.
    val toggle = hooks.select ?: {}
    // For example, with hooks.checked = false the row is selecting, so both a tap and a long press
    // call hooks.select and no menu can open from the row.
    val taps = if (selecting) {
        RowTaps(
            open = toggle,
            longPress = toggle,
        )
    } else {
        RowTaps(
            open = hooks.open,
            longPress = remember(haptic) { {
                haptic(Haptic.Impact)
                opening = MenuOpening.Touch
            } },
            menu = remember { { next: MenuOpening -> opening = next } },
        )
    }
    EdgeSwipeRow(
        actions = telegramSwipeActions(commands, perform),
    ) {
        Box {
            // Optional checkbox mark before the row body.
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val checked = hooks.checked
                if (checked != null) {
                    SelectionMark(
                        mark = SelectionMarkKind.Checkbox,
                        selected = checked,
                        modifier = Modifier
                            .padding(start = Spacing.step4)
                            .testTag("telegram-row-check"),
                    )
                }
                Box(modifier = Modifier.weight(1f)) {
                    TelegramRow(
                        data = shown,
                        taps = taps,
                        modifier = Modifier.swipeActionSemantics(),
                    )
                }
            }
            // Setting opening back to null hides the menu and drops the pointer-opened highlight
            // from shown.
            val close = remember { { opening = null } }
            val select = hooks.select
            // Commands marked confirmed only store themselves in confirming, which makes the
            // dialog below appear; the rest go straight to perform and its write gate.
            val pick: (ChatCommand) -> Unit = remember(perform) {
                { command: ChatCommand ->
                    // Commands that need confirmation open the dialog first.
                    if (command.confirmed) {
                        confirming = command
                    } else {
                        perform(command)
                    }
                }
            }
            // The menu gets data rather than shown, so its spotlight preview keeps the row's own
            // selected flag.
            RowMenu(opening, data, close, select, pick)
        }
    }

    // The dialog is composed only while a command is pending, and cancelling clears confirming,
    // which removes it.
    confirming?.let { command ->
        val onCancel = remember { { confirming = null } }
        // The confirmed command calls run directly with the revoke choice, not through perform.
        val onConfirm = remember(run, dialog, command) {
            { revoke: Boolean ->
                run(dialog, command, ChatActionChoice(revoke = revoke))
            }
        }
        Confirmation(dialog, command, onCancel, onConfirm)
    }

    if (choosingMute) {
        // The duration picked in the sheet goes to run together with the Mute command.
        val onPick = remember(run, dialog) {
            { duration: RoomMuteDuration ->
                run(dialog, ChatCommand.Mute, ChatActionChoice(duration = duration))
            }
        }
        // Dismissing the sheet clears choosingMute, which removes it from composition.
        MuteDurationSheet(
            onPick = onPick,
            onDismiss = { choosingMute = false },
        )
    }
}

@Composable
private fun RowMenu(
    opening: MenuOpening?,
    data: RowData,
    close: () -> Unit,
    select: (() -> Unit)?,
    pick: (ChatCommand) -> Unit,
) {
    val dialog = data.dialog
    val timeFormat = rememberTimeFormat()
    // Command items are disabled while writes are unavailable.
    val writesAllowed = if (rememberCanWrite()) MenuItemState.Enabled else MenuItemState.Disabled
    ActionMenu(
        opening = opening,
        onDismiss = close,
        width = MenuWidth.Wide,
        spotlight = {
            // Preview of the chat this menu acts on.
            TelegramRow(
                data = data,
                taps = RowTaps(open = {}),
                modifier = Modifier,
            )
        },
        content = {
            OfflineUnavailableHint(
                modifier = Modifier.padding(
                    horizontal = Spacing.step3,
                    vertical = Spacing.step2,
                ),
            )
            if (select != null) {
                // Closing first means the menu is gone before the row switches into selection
                // mode.
                MenuItem(
                    text = MenuItemText(text(StringKeys.messengerSelectionStart)),
                    testId = "telegram-menu-select",
                    onClick = remember(close, select) {
                        {
                            close()
                            select()
                        }
                    },
                    icon = IconName.CHECK_CIRCLE,
                )
            }
            ChatCommands.of(dialog, data.muted).forEach { command ->
                MenuItem(
                    text = MenuItemText(
                        title = text(ChatCommands.label(command, dialog)),
                        note = muteNote(command, dialog, timeFormat),
                        destructive = command.confirmed,
                    ),
                    testId = "telegram-menu-${command.name.lowercase()}",
                    onClick = remember(close, pick, command) {
                        {
                            // The menu closes before pick, so a confirmation dialog or mute sheet
                            // opened by pick is not shown on top of an open menu.
                            close()
                            pick(command)
                        }
                    },
                    icon = iconOf(command),
                    state = writesAllowed,
                )
            }
        },
    )
}

// Caption for Unmute: when the current mute ends.
@Composable
private fun muteNote(
    command: ChatCommand,
    dialog: TelegramDialog,
    timeFormat: TimeFormat,
): String? {
    // Only Unmute gets a caption; when the chat has no mute end, muteEnd returns null and the item
    // shows no note.
    if (command != ChatCommand.Unmute) return null
    val now = timeFormat.now
    val until = TelegramChatMute.of(dialog).muteEnd(now) ?: return null
    return LocalLocalizer.current.muteEndText(until, now, timeFormat)
}

/**
 * Confirm dialog for commands that need one. Confirming closes the dialog through [onCancel] and
 * then emits the command once through [onConfirm]; dismissing closes it and emits nothing. The
 * body copy repeats the chat title.
 */
@Composable
private fun Confirmation(
    dialog: TelegramDialog,
    command: ChatCommand,
    onCancel: () -> Unit,
    onConfirm: (revokeConfirmation: Boolean) -> Unit,
) {
    // If the command has no confirmation copy, this returns without drawing a dialog, although
    // confirming stays set.
    val confirmation = ChatCommands.confirmation(command, dialog) ?: return
    val localizer = LocalLocalizer.current
    val title = localizer.dialogTitle(dialog)
    // Both placeholder keys resolve to the chat title.
    val names = mapOf("title" to title, "name" to title)
    val revocationKey = confirmation.revoke
    val peer = dialog.peer
    // Revoke choice, reset when the chat or the command changes.
    var revokeConfirmation by remember(peer, command) { mutableStateOf(false) }
    // The revocation body is used only when the box is checked and the command offers revocation;
    // otherwise the plain body is shown.
    val body = if (revokeConfirmation && revocationKey != null) {
        revocationKey.body
    } else {
        confirmation.body
    }
    val text = DialogText(
        title = text(confirmation.title, names),
        message = text(body, names),
    )
    val confirm = DialogAction(
        title = text(confirmation.confirm),
        testId = "telegram-confirm-${command.name.lowercase()}",
        onClick = remember(onCancel, onConfirm, revokeConfirmation) {
            {
                // onCancel clears the pending command first, so the dialog goes away, and
                // onConfirm then sends the command once with the revoke flag.
                onCancel()
                onConfirm(revokeConfirmation)
            }
        },
        destructive = true,
    )
    val cancel = DialogAction(
        title = text(StringKeys.commonCancel),
        testId = "telegram-confirm-cancel",
        onClick = onCancel,
    )
    ConfirmDialog(
        text = text,
        confirm = confirm,
        cancel = cancel,
        option = revocationKey?.let {
            // The checkbox option appears only when the confirmation has a revoke entry, and
            // toggling it swaps the body text above.
            DialogOption(
                title = text(it.label, names),
                checked = revokeConfirmation,
                testId = "telegram-confirm-revoke",
                onCheckedChange = { checked -> revokeConfirmation = checked },
                icon = IconName.USERS,
            )
        },
    )
}

/**
 * Per-command glyph.
 */
fun iconOf(command: ChatCommand): IconName = when (command) {
    // The when covers each ChatCommand with no else branch, so adding a command without an icon
    // will not compile. Archive and Unarchive share one glyph, and so do Clear and Delete.
    ChatCommand.Read -> IconName.CHECK
    ChatCommand.MarkUnread -> IconName.MESSAGES
    ChatCommand.Pin -> IconName.PIN
    ChatCommand.Unpin -> IconName.PIN_OFF
    ChatCommand.Mute -> IconName.VOLUME_OFF
    ChatCommand.Unmute -> IconName.SPEAKER
    ChatCommand.Archive, ChatCommand.Unarchive -> IconName.INBOX
    ChatCommand.Clear, ChatCommand.Delete -> IconName.TRASH
    ChatCommand.Leave -> IconName.LOGOUT
    ChatCommand.Block -> IconName.CLOSE
}
