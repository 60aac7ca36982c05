/*
 * Connects a chat's reminder feature to its composer and overlay sheets. rememberComposerReminders
 * reads the reminders state and builds callbacks that set overlays.open. RemindersOverlayHost
 * reads that same field to choose which sheet or dialog to draw. Its callbacks write the field
 * again to move between the states: closed, Remind, Scheduled, and Deleting over Scheduled. The
 * smaller composables show the composer's count button, its remind menu entry and its lookup error
 * from the ComposerReminders value.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.Instant
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ComposerMenuItem
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.ReminderTime
import life.lifeos.feature.telegramchat.model.ChatComposerModel
import life.lifeos.feature.telegramchat.model.TelegramChatModel

@Composable
internal fun rememberComposerReminders(model: TelegramChatModel, overlays: RemindersOverlays): ComposerReminders {
    val state by model.reminders.state.collectAsStateWithLifecycle()
    val timeFormat = rememberTimeFormat()
    // Keyed on the model, so refresh runs when this enters composition or the model changes, not
    // on every recomposition.
    LaunchedEffect(model) { model.reminders.refresh() }
    val remind = remember(model, overlays, timeFormat) {
        {
            // A null draft means there is nothing to remind about, so the click does nothing and
            // no sheet opens.
            val draft = model.composer.reminderDraft()
            if (draft != null) {
                // Clears any earlier action failure so the new sheet does not open showing an old
                // error.
                model.reminders.clearActionFailure()
                // The starting time comes from timeFormat.now and timeFormat.timeZone, read when
                // the click runs rather than when the lambda is built.
                overlays.open = RemindersOverlay.Remind(
                    ReminderForm(draft, ReminderTime.initial(timeFormat.now, timeFormat.timeZone)),
                )
            }
        }
    }
    val scheduled = remember(model, overlays) { {
        model.reminders.clearActionFailure()
        overlays.open = RemindersOverlay.Scheduled
    } }
    return ComposerReminders(
        count = state.messages.size,
        failure = state.failure,
        remind = remind,
        open = scheduled,
    )
}

@Composable
internal fun RemindersOverlayHost(model: TelegramChatModel, overlays: RemindersOverlays) {
    val state by model.reminders.state.collectAsStateWithLifecycle()
    // Setting open to null makes the when below draw nothing.
    val close = remember(overlays) { { overlays.open = null } }
    // The wrapper is rebuilt on each recomposition, but its lambdas are remembered so they stay
    // the same across recompositions.
    val actions = ScheduledActions(
        sendNow = remember(model.reminders) { model.reminders::sendNow },
        askDelete = remember(model, overlays) {
            { message: TelegramMessage ->
                model.reminders.clearActionFailure()
                overlays.open = RemindersOverlay.Deleting(message)
            }
        },
        close = close,
    )

    // The overlay is read once into a local so the branches can smart-cast it.
    when (val open = overlays.open) {
        null -> Unit
        is RemindersOverlay.Remind -> {
            // Keyed on the open overlay, so each new Remind form gets a schedule lambda that
            // captures its own draft.
            val schedule = remember(model, open, overlays) {
                { at: Instant ->
                    model.reminders.schedule(open.form.draft, at) { reminded(model, overlays) }
                }
            }
            ReminderSheet(
                form = open.form,
                actions = ReminderActions(
                    update = remember(overlays) { overlays::updateForm },
                    submit = schedule,
                    close = close,
                    busy = state.busy,
                    failure = state.actionFailure,
                ),
            )
        }
        RemindersOverlay.Scheduled -> ScheduledListSheet(state, actions)
        is RemindersOverlay.Deleting -> {
            // The delete confirmation is shown on top of the scheduled list.
            ScheduledListSheet(state, actions)
            val message = open.message
            ScheduledDeleteDialog(
                message = message,
                confirm = remember(model, open, overlays) {
                    {
                        // The view goes back to the list right after delete is called, without
                        // waiting on its outcome.
                        model.reminders.delete(open.message)
                        overlays.open = RemindersOverlay.Scheduled
                    }
                },
                cancel = remember(overlays) { { overlays.open = RemindersOverlay.Scheduled } },
            )
        }
    }
}

/**
 * Used as the callback given to schedule, it calls reminded on the composer and then closes every
 * overlay.
 */
private fun reminded(model: TelegramChatModel, overlays: RemindersOverlays) {
    model.composer.reminded()
    overlays.open = null
}

@Composable
internal fun ScheduledButton(
    reminders: ComposerReminders?,
    modifier: Modifier,
) {
    // The button is hidden when reminders is null or the count is zero; with three scheduled
    // messages its title is "3".
    reminders?.takeIf { it.count > 0 }?.let { value ->
        val label = text(StringKeys.telegramScheduledTitle)
        LifeOSButton(
            title = value.count.toString(),
            testId = "telegram-scheduled-open",
            onClick = value.open,
            modifier = modifier.semantics { contentDescription = label },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            icon = IconName.BELL,
        )
    }
}

@Composable
internal fun remindMenu(state: ComposerState): List<ComposerMenuItem> {
    // Returns no items when reminders are missing or ChatComposerModel.canRemind rejects the
    // current draft, status and attachment drafts.
    val reminders = state.reminders ?: return emptyList()
    val drafts = state.attachments?.drafts.orEmpty()
    if (!ChatComposerModel.canRemind(state.draft, state.status, drafts)) {
        return emptyList()
    }
    return listOf(
        ComposerMenuItem(
            IconName.BELL,
            ChatAction(
                text(StringKeys.telegramRemindAction),
                "telegram-composer-remind",
                reminders.remind,
            ),
        ),
    )
}

@Composable
internal fun RemindersFailure(reminders: ComposerReminders?) {
    // Nothing is drawn unless a lookup failure message is present.
    reminders?.failure?.let { message ->
        InlineStatus(
            message,
            Modifier.testTag("telegram-scheduled-lookup-error"),
            InlineStatusTone.Error,
        )
    }
}
