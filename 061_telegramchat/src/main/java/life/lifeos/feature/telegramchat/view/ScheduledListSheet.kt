/*
 * Renders the scheduled-messages sheet and its delete confirmation from a RemindersState snapshot
 * and a ScheduledActions holder. The sheet calls actions.close on dismissal. Each row's icons go
 * through rowActions to actions.sendNow or actions.askDelete. ScheduledDeleteDialog is a separate
 * composable that receives its own confirm and cancel lambdas. The state's busy flag decides
 * whether the sheet can be dismissed and whether its rows are enabled.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowIconAction
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.model.RemindersState

/**
 * The Scheduled-messages bottom sheet: pending messages, each with **Send now**
 * and **Delete** actions, shown as a `SectionCard` `ListRow` stack in a
 * `formColumn`, with an `InlineStatus` for the empty state and action failures.
 */
@Composable
internal fun ScheduledListSheet(state: RemindersState, actions: ScheduledActions) {
  // Remembered once per composition and reused for every row's subtitle, so rows don't each build
  // their own formatter.
  val timeFormat = rememberTimeFormat()
  // Dismissal is blocked while busy, so the sheet can't be closed mid-action; the close button and
  // outside taps both route to actions.close otherwise.
  LifeOSSheet(
    onDismiss = actions.close,
    head = SheetHead(title = text(StringKeys.telegramScheduledTitle), closeTestId = "telegram-scheduled-close"),
    dismissible = !state.busy,
  ) {
    // The test tags here and below are the hooks UI tests use to find the list, empty and error
    // states, and row actions.
    Column(
      modifier = Modifier.formColumn().padding(Spacing.step4).testTag("telegram-scheduled-list"),
      verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
      // The empty notice and the failure notice are independent, so both can appear at once, for
      // example when an action failed and the list is now empty.
      if (state.messages.isEmpty()) {
        InlineStatus(text = text(StringKeys.telegramScheduledEmpty), modifier = Modifier.testTag("telegram-scheduled-empty"))
      }
      // The failure text is shown as given, with no string-key lookup, and whether or not any
      // messages exist.
      state.actionFailure?.let { message ->
        InlineStatus(text = message, modifier = Modifier.testTag("telegram-scheduled-error"), tone = InlineStatusTone.Error)
      }
      // The card is skipped entirely when empty, leaving only the status notice instead of an
      // empty card.
      if (state.messages.isNotEmpty()) {
        SectionCard {
          // Rows have no click handler of their own; only the trailing icons act, and all of them
          // are disabled while busy. If sentAt fails to parse, the row simply has no subtitle.
          state.messages.forEach { message ->
            ListRow(
              title = message.text,
              testId = "telegram-scheduled-item",
              onClick = null,
              sub = ServerDate.parse(message.sentAt)?.let { timeFormat.stamp(it) },
              trailing = RowTrailing.IconActions(rowActions(message, actions)),
              enabled = !state.busy,
            )
          }
        }
      }
    }
  }
}

/** The per-row Send now / Delete icon actions, with click handlers remembered per message. */
@Composable
private fun rowActions(message: TelegramMessage, actions: ScheduledActions): List<RowIconAction> = listOf(
  RowIconAction(
    icon = IconName.SEND,
    label = text(StringKeys.telegramScheduledSendNow),
    testId = "telegram-scheduled-send-now",
    onClick = remember(actions, message) { { actions.sendNow(message) } },
  ),
  RowIconAction(
    icon = IconName.TRASH,
    label = text(StringKeys.telegramScheduledDelete),
    testId = "telegram-scheduled-delete",
    onClick = remember(actions, message) { { actions.askDelete(message) } },
  ),
)

/** Confirms deleting a scheduled message. */
@Composable
internal fun ScheduledDeleteDialog(
  message: TelegramMessage,
  confirm: () -> Unit,
  cancel: () -> Unit,
) {
  // The confirm action is marked destructive, and the dialog repeats the message text so the user
  // sees what will be deleted.
  ConfirmDialog(
    text = DialogText(
      title = text(StringKeys.telegramScheduledDeleteTitle),
      message = message.text,
    ),
    confirm = DialogAction(
      title = text(StringKeys.telegramScheduledDelete),
      testId = "telegram-scheduled-delete-submit",
      onClick = confirm,
      destructive = true,
    ),
    cancel = DialogAction(
      title = text(StringKeys.commonCancel),
      testId = "telegram-scheduled-delete-cancel",
      onClick = cancel,
    ),
  )
}
