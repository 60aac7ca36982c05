/*
 * Holds the Compose state behind Telegram topic settings (which topic is being edited or deleted,
 * plus a busy flag) and the UI that renders it. Menu picks either set dialog state or start a
 * write at once; confirmed dialogs call submit or confirmDelete, and every write goes through the
 * private launch. That helper sets busy, runs the suspend action in the supplied scope, then
 * either toasts the returned notice or clears the dialog and calls done. rememberTopicManager
 * keeps one manager per actions and scope, and the composables read its fields to show the menu
 * rows, the editor sheet and the delete confirmation.
 */
package life.lifeos.core.featurekit.telegram

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.contracts.TelegramTopicColor
import life.lifeos.core.designsystem.ToastCenter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TopicColorPicker
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.topicRgb
import life.lifeos.core.strings.StringKeys

/**
 * Drives topic settings — the dialog cycle, the writes, the busy latch.
 */
@Stable
class TopicManager(
  private val actions: TopicActions,
  private val scope: CoroutineScope,
  private val toasts: () -> ToastCenter?,
  private val done: suspend (TopicCommand?, TelegramForumTopic?) -> Unit,
) {
  /**
   * A non-null value shows the editor sheet. The setter is internal so that the dialogs in this
   * file can clear it on dismiss.
   */
  var editing: TopicEditing? by mutableStateOf(null)
    internal set
  var deleting: TelegramForumTopic? by mutableStateOf(null)
    internal set
  /**
   * Only launch changes this. It stays true from the start of a write until its block returns or
   * throws.
   */
  var busy: Boolean by mutableStateOf(false)
    private set

  fun create() {
    editing = TopicEditing.Create
  }

  /** A menu pick — edit and delete open a dialog, the rest run straight away. */
  fun pick(
    topic: TelegramForumTopic,
    command: TopicCommand,
  ) {
    // Edit and Delete only record state, and their writes run later from submit or confirmDelete.
    // Every other command writes immediately and has no after-hook.
    when (command) {
      TopicCommand.Edit -> editing = TopicEditing.Rename(topic)
      TopicCommand.Delete -> deleting = topic
      else -> launch(command, topic) { actions.run(topic, command) }
    }
  }

  internal fun submit(
    title: String,
    color: TelegramTopicColor?,
  ) {
    when (val current = editing) {
      // A create reports null for both the command and the topic to done, because no existing
      // topic is involved.
      TopicEditing.Create -> launch(null, null, { editing = null }) { actions.create(title, color) }
      is TopicEditing.Rename ->
        launch(TopicCommand.Edit, current.topic, { editing = null }) { actions.rename(current.topic, title) }
      // With no sheet open there is nothing to submit, so the call is ignored.
      null -> Unit
    }
  }

  internal fun confirmDelete() {
    // If no delete is pending, nothing runs.
    val topic = deleting ?: return
    launch(TopicCommand.Delete, topic, { deleting = null }) { actions.delete(topic) }
  }

  /** Run a write, toast a refusal, hand a success to [done]. */
  private fun launch(
    command: TopicCommand?,
    topic: TelegramForumTopic?,
    after: () -> Unit = {},
    block: suspend () -> WriteNotice?,
  ) {
    // A second write started while one is in flight is dropped entirely: its after-hook never runs
    // and done is never called.
    if (busy) return
    busy = true
    scope.launch {
      val notice =
        try {
          block()
        } finally {
          // Clearing busy in finally re-enables the dialog even when block throws. In that case
          // the exception leaves the coroutine before the notice is checked.
          busy = false
        }
      // A non-null notice is a refusal. It is toasted if a ToastCenter is present, and the dialog
      // stays open because after is skipped.
      if (notice != null) toasts()?.show(notice.text, notice.kind) else {
        // The after-hook runs before done, so the dialog state is already cleared when the
        // callback starts.
        after()
        done(command, topic)
      }
    }
  }
}

@Composable
fun rememberTopicManager(
    actions: TopicActions?,
    done: suspend (TopicCommand?, TelegramForumTopic?) -> Unit,
): TopicManager? {
    // With no actions there is no manager, and callers receive null.
    if (actions == null) return null
    val scope = rememberCoroutineScope()
    // Both values go through rememberUpdatedState because the remembered manager reads them
    // through lambdas. It therefore sees the current toast center and done callback, not the ones
    // from its first composition.
    val toasts by rememberUpdatedState(LocalToastCenter.current)
    val after by rememberUpdatedState(done)
    // A new actions instance or scope builds a fresh manager, which starts with no editing or
    // deleting state.
    return remember(actions, scope) {
        TopicManager(actions, scope, { toasts }, { command, topic -> after(command, topic) })
    }
}

/** Overflow menu entries for a topic row; [close] runs before [pick]. */
@Composable
fun ColumnScope.TopicMenuItems(
    topic: TelegramForumTopic,
    commands: List<TopicCommand>,
    close: () -> Unit,
    pick: (TopicCommand) -> Unit,
) {
    // Every row gets the same state, taken from rememberCanWrite with false passed in.
    val enabled = if (rememberCanWrite(false)) MenuItemState.Enabled else MenuItemState.Disabled
    commands.forEach { command ->
        MenuItem(
            text = MenuItemText(text(TopicCommands.label(command)), destructive = command == TopicCommand.Delete),
            testId = "telegram-topic-menu-${command.testId}",
            onClick = { close(); pick(command) },
            icon = TopicCommands.icon(command),
            state = enabled,
        )
    }
}

/** Rename/create sheet + delete confirmation for a [TopicManager]. */
@Composable
fun TopicManagerDialogs(manager: TopicManager) {
    // The sheet and the confirmation are driven by independent fields, so both render if both are
    // set.
    manager.editing?.let {
        TopicEditorSheet(
            editing = it,
            busy = manager.busy,
            onDismiss = { manager.editing = null },
            onSubmit = manager::submit,
        )
    }
    manager.deleting?.let {
        ConfirmDialog(
            text = DialogText(
                title = text(StringKeys.telegramTopicsDeleteTitle, mapOf("title" to it.title)),
                message = text(StringKeys.telegramTopicsDeleteBody),
            ),
            confirm = DialogAction(
                text(StringKeys.telegramTopicsDelete),
                testId = "telegram-topic-delete-confirm",
                onClick = manager::confirmDelete,
                destructive = true,
                busy = manager.busy,
            ),
            cancel = DialogAction(
                text(StringKeys.commonCancel),
                testId = "telegram-topic-delete-cancel",
                onClick = { manager.deleting = null },
            ),
        )
    }
}

/**
 * Rename + create share one sheet. Busy disables input; a blank title
 * shows an error after a submit attempt instead of disabling the button.
 */
@Composable
fun TopicEditorSheet(
    editing: TopicEditing,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (title: String, color: TelegramTopicColor?) -> Unit,
) {
    val rename = editing as? TopicEditing.Rename
    // Keying on editing resets all three fields when a different Create or Rename arrives. A
    // rename pre-fills the topic's current title, and a create starts empty.
    var title by remember(editing) { mutableStateOf(rename?.topic?.title.orEmpty()) }
    // A create starts with the first entry of TOPIC_COLORS selected.
    var color by remember(editing) { mutableStateOf(TOPIC_COLORS.first()) }
    var tried by remember(editing) { mutableStateOf(false) }
    fun submit() {
        // tried is set before the blank check, so a rejected submit is what makes the error text
        // appear.
        tried = true
        if (title.isBlank()) return
        // Only a create sends a color. A rename passes null, which matches the sheet hiding the
        // picker in that case.
        onSubmit(title, if (rename == null) color else null)
    }
    LifeOSSheet(
        onDismiss = onDismiss,
        dismissible = !busy,
        head = SheetHead(
            title = text(if (rename == null) StringKeys.telegramTopicsNew else StringKeys.telegramTopicsEdit),
            closeTestId = "telegram-topic-sheet-close",
        ),
    ) {
        Column(Modifier.padding(Spacing.step4), verticalArrangement = Arrangement.spacedBy(Spacing.step4)) {
            LabeledField(text(StringKeys.telegramTopicsNameLabel)) {
                // Input is cut to 128 characters as it is typed. For example, pasting 200
                // characters keeps the first 128.
                LifeOSTextField(
                    placeholder = text(StringKeys.telegramTopicsNamePlaceholder),
                    text = title,
                    onTextChange = { title = it.take(128) },
                    testId = "telegram-topic-name",
                    enabled = !busy,
                    error = if (tried && title.isBlank()) text(StringKeys.telegramTopicsNameRequired) else null,
                )
            }
            // Edit keeps icon + color as-is, so the swatch group is create-only.
            if (rename == null) {
                val iconColor = text(StringKeys.telegramTopicsIconColor)
                LabeledField(iconColor) {
                    // Raw colors that topicRgb cannot map are dropped, so the picker may show
                    // fewer swatches than TOPIC_COLORS has. The selection falls back to the first
                    // shown swatch.
                    val colors = TOPIC_COLORS.mapNotNull { topicRgb(it.raw) }
                    // onSelect maps a swatch back to the first TOPIC_COLORS entry with the same
                    // rgb. If two raws share an rgb, the earlier one wins.
                    TopicColorPicker(
                        colors = colors,
                        selection = topicRgb(color.raw) ?: colors.first(),
                        onSelect = { rgb ->
                            TOPIC_COLORS.firstOrNull { topicRgb(it.raw) == rgb }?.let { color = it }
                        },
                        title = title,
                        label = { index -> "$iconColor ${index + 1}" },
                        testId = "telegram-topic-color",
                    )
                }
            }
        }
        // The primary button calls the local submit, which validates the title, and not onSubmit
        // directly.
        ActionBar(
            primary = ActionBarItem(
                text(if (rename == null) StringKeys.telegramTopicsCreate else StringKeys.telegramTopicsSave),
                testId = "telegram-topic-submit",
                onClick = ::submit,
            ),
            secondary = ActionBarItem(text(StringKeys.commonCancel), testId = "telegram-topic-cancel", onClick = onDismiss),
            busy = busy,
        )
    }
}
