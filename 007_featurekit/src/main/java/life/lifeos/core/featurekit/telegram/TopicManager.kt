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
  var editing: TopicEditing? by mutableStateOf(null)
    internal set
  var deleting: TelegramForumTopic? by mutableStateOf(null)
    internal set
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
      // Create reports to done with null command and topic.
      TopicEditing.Create -> launch(null, null, { editing = null }) { actions.create(title, color) }
      is TopicEditing.Rename ->
        launch(TopicCommand.Edit, current.topic, { editing = null }) { actions.rename(current.topic, title) }
      // With no dialog open, submit does nothing.
      null -> Unit
    }
  }

  internal fun confirmDelete() {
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
    // A second write while one is in flight is dropped, not queued.
    if (busy) return
    busy = true
    scope.launch {
      val notice =
        try {
          block()
        } finally {
          // Cleared in finally so a throwing write still releases the latch; the exception then
          // escapes, and neither toast nor done runs.
          busy = false
        }
      // A refusal toasts and skips after, so the dialog stays open for retry; done only sees
      // successes.
      if (notice != null) toasts()?.show(notice.text, notice.kind) else {
        after()
        done(command, topic)
      }
    }
  }
}
