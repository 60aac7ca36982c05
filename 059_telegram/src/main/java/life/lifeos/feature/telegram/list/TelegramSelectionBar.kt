/*
 * Draws the bar shown while chats in the Telegram dialog list are multi-selected, with a close
 * button, a count of the selected chats and the bulk action buttons. Each action reads its command
 * list from the TelegramSelectionPlan and sends it through host.commands. Most actions call
 * host.selection.exit before running. Two local flags, deleting and muting, are set from the
 * buttons and open a confirm dialog or a mute duration sheet, which are drawn after the Row.
 */
package life.lifeos.feature.telegram.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogOption
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.MuteDurationSheet
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.ChatActionChoice

/**
 * The Telegram dialog list's multi-select bar: bulk actions over the selected chats.
 */
@Composable
fun TelegramSelectionBar(host: SelectionHost, plan: TelegramSelectionPlan) {
    // Resolved once per composition and used as the pane title, so accessibility services announce
    // the bar as a pane.
    val barLabel = text(StringKeys.messengerSelectionBarLabel)

    // Set only by the button callbacks passed to SelectionButtons and cleared by the dialog's
    // close or the sheet's dismiss. Remembered state, so it survives recomposition.
    var deleting by remember { mutableStateOf(false) }
    var muting by remember { mutableStateOf(false) }
    // Read when the bar is composed and used later when a mute duration is picked, so plan.sound
    // receives the time of that composition rather than the time of the pick.
    val now = rememberTimeFormat().now

    // Back exits the selection.
    BackHandler(onBack = host.selection::exit)

    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surface)
            .padding(horizontal = Spacing.step2, vertical = Spacing.step2)
            .semantics { paneTitle = barLabel }
            .testTag("telegram-selection-bar"),
    ) {
        IconButton(
            IconName.CLOSE,
            text(StringKeys.messengerSelectionDone),
            "telegram-selection-exit",
            host.selection::exit,
        )

        // The count is the number of selected dialogs, so three selected chats fill "count" with
        // 3. The weight takes the leftover width and pushes the action buttons to the end.
        LifeOSText(
            text(StringKeys.messengerSelectionCount, mapOf("count" to plan.dialogs.size)),
            TextStyle.Body,
            modifier = Modifier.weight(1f).testTag("telegram-selection-count"),
            color = Palette.ink,
        )

        // The callbacks only flip the flags, so the dialog and sheet stay outside the Row.
        SelectionButtons(host, plan, onMute = { muting = true }, onDelete = { deleting = true })
    }

    // Shown only while deleting is true; its close lambda resets the flag.
    if (deleting) DeleteManyDialog(host, plan, close = { deleting = false })
    // One picker for the whole selection.
    if (muting) MuteDurationSheet(
        onPick = { duration ->
            host.selection.exit()
            host.commands.now(plan.sound(now), ChatActionChoice(duration))
        },
        onDismiss = { muting = false },
    )
}

/**
 * The bulk action buttons; each one leaves selection mode before it runs.
 */
@Composable
private fun SelectionButtons(
    host: SelectionHost,
    plan: TelegramSelectionPlan,
    onMute: () -> Unit,
    onDelete: () -> Unit,
) {
    // Its own read of the time, so the mute icon and the unmute command use the time of this
    // composition.
    val now = rememberTimeFormat().now
    val commands = host.commands

    // The chats to move depend on whether the list is showing the archive. If there are none, no
    // archive button is shown.
    val moving = plan.archiving(host.inArchive)
    if (moving.isNotEmpty()) {
        // Both branches use the INBOX icon; only the label key differs between archive and
        // unarchive.
        val (label, key) = if (host.inArchive) {
            IconName.INBOX to StringKeys.messengerSelectionUnarchive
        } else {
            IconName.INBOX to StringKeys.messengerSelectionArchive
        }
        IconButton(label, text(key), "telegram-selection-archive", {
            done(host) {
                // Archiving offers an undo; unarchiving runs at once.
                if (host.inArchive) commands.now(moving)
                else commands.runAll(moving, StringKeys.messengerUndoChatsArchived)
            }
        })
    }

    // Always shown, whatever the selection holds.
    IconButton(IconName.CHECKS, text(StringKeys.messengerSelectionRead), "telegram-selection-read", {
        done(host) { commands.now(plan.reads) }
    })

    // Also shown when pinsFull is set with no pins, so that at the limit the user gets the refusal
    // message and the button does not just vanish.
    if (plan.pins.isNotEmpty() || plan.pinsFull) {
        // plan.unpins picks the label only; the same plan.pins list is sent either way.
        val (icon, key) = if (plan.unpins) IconName.PIN to StringKeys.messengerSelectionUnpin
        else IconName.PIN to StringKeys.messengerSelectionPin
        // At the pin limit the button stays and refuses with a message.
        IconButton(icon, text(key), "telegram-selection-pin", {
            // A refusal leaves selection mode untouched, so the user can change the selection.
            if (plan.pinsFull) commands.refuse(StringKeys.errorsRoomPinLimit) else done(host) { commands.now(plan.pins) }
        })
    }

    // For example, if every selected chat is muted at now, the button shows BELL and unmutes. If
    // any chat is not muted, it shows BELL_OFF and opens the duration sheet. Both use the same
    // label key.
    val muted = plan.allMuted(now)
    val sound = if (muted) IconName.BELL to StringKeys.messengerSelectionSound
    else IconName.BELL_OFF to StringKeys.messengerSelectionSound
    IconButton(sound.first, text(sound.second), "telegram-selection-sound", {
        // Unmuting runs at once; muting asks for a duration first.
        if (muted) done(host) { commands.now(plan.sound(now)) } else onMute()
    })

    // Shown only when the selection has chats to leave.
    if (plan.departures.isNotEmpty()) IconButton(IconName.TRASH, text(StringKeys.messengerSelectionDelete), "telegram-selection-delete", onDelete)
}

/**
 * Confirms deleting the selected chats, optionally for everyone when the plan offers it.
 */
@Composable
private fun DeleteManyDialog(
    host: SelectionHost,
    plan: TelegramSelectionPlan,
    close: () -> Unit,
) {
    // Local to the dialog and starts false each time the dialog enters composition.
    var revokeChoice by remember { mutableStateOf(false) }
    val departures = plan.departures

    // Confirming closes the dialog, then exits selection, then runs every departure with an undo
    // message. Revoke is sent only if both the checkbox and plan.offersRevoke are true.
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.messengerSelectionDeleteTitle, mapOf("count" to departures.size)),
            message = text(StringKeys.messengerSelectionDeleteHint),
        ),
        confirm = DialogAction(
            title = text(StringKeys.messengerSelectionDelete),
            onClick = {
                close()
                host.selection.exit()
                host.commands.runAll(
                    departures,
                    StringKeys.messengerUndoChatsDeleted,
                    // Stated once for the whole selection.
                    ChatActionChoice(revoke = revokeChoice && plan.offersRevoke),
                )
            },
            destructive = true,
            testId = "telegram-selection-delete-confirm",
        ),
        cancel = DialogAction(text(StringKeys.commonCancel), onClick = close, testId = "telegram-selection-delete-cancel"),
        option = if (plan.offersRevoke) DialogOption(
            title = text(StringKeys.messengerRoomHistoryDeleteForEveryone),
            checked = revokeChoice,
            testId = "telegram-selection-delete-revoke",
            onCheckedChange = { revokeChoice = it },
            icon = IconName.USERS,
        ) else null,
    )
}

/**
 * Exits selection first and then runs the action, so the action runs after selection mode has
 * ended.
 */
private fun done(host: SelectionHost, run: () -> Unit) {
    host.selection.exit()
    run()
}
