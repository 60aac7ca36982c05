/*
 * Renders one inbox thread as a clickable shared chat row, deriving the avatar name, participant
 * title, row time and unread label from a MailThreadSummary. MailRow builds the ChatRowContent and
 * passes the subject and snippet to ChatRow as a preview lambda, which RowPreview draws on one
 * ellipsized line. The two public helpers replace self participants with the localized "you"
 * label.
 */
package life.lifeos.feature.mail.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.contracts.MailThreadSummary
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ChatRow
import life.lifeos.core.designsystem.ChatRowContent
import life.lifeos.core.designsystem.ChatRowState
import life.lifeos.core.designsystem.ChatRowSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.featurekit.rowTime
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys

/** Compact inbox row wrapper. The shared row owns avatar/text/time layout. */
@Composable
fun MailRow(
  thread: MailThreadSummary,
  selected: Boolean,
  onOpen: () -> Unit,
  modifier: Modifier = Modifier,
) {
  val formatter = rememberTimeFormat()
  // The same source goes to ChatRowSurface and to clickable, so the surface receives the click's
  // press interactions, while clickable itself draws no indication.
  val source = remember { MutableInteractionSource() }
  val you = text(StringKeys.mailRowYou)
  // The avatar initials use the first participant who is not self, so a thread with only yourself
  // shows your own label.
  val person = counterpart(thread, you)
  val content = ChatRowContent(
    avatar = AvatarContent.Initials(person, thread.id),
    title = participantsLine(thread, you),
    time = formatter.rowTime(thread.lastMessageAt, formatter.now),
    markedUnreadLabel = if (thread.unread) text(StringKeys.mailRowUnread) else null,
  )

  ChatRowSurface(
    state = if (selected) ChatRowState.Selected else ChatRowState.Default,
    interaction = source,
    modifier = modifier
      .clickable(
        interactionSource = source,
        indication = null,
        role = Role.Button,
        onClick = onOpen,
      )
      .semantics { this.selected = selected }
      .testTag("mail-row"),
  ) {
    ChatRow(
      content = content,
      preview = {
        RowPreview(
          subject = thread.subject.ifBlank { text(StringKeys.mailRowNoSubject) },
          snippet = thread.snippet,
        )
      },
    )
  }
}

@Composable
private fun RowPreview(subject: String, snippet: String) {
  val line = buildAnnotatedString {
    withStyle(SpanStyle(color = Palette.ink)) { append(subject) }
    if (snippet.isNotBlank()) {
      // Two spaces separate the subject from the muted snippet, and a blank snippet adds nothing,
      // leaving the subject alone on the line.
      withStyle(SpanStyle(color = Palette.inkMuted)) { append("  $snippet") }
    }
  }
  BasicText(
    text = line,
    style = textStyle(TextStyle.BodyL),
    maxLines = 1,
    overflow = TextOverflow.Ellipsis,
  )
}

/**
 * Self entries become the you label before distinct, so participants [self, B, self] collapse to
 * "you, B" with the label in place of "you".
 */
fun participantsLine(thread: MailThreadSummary, you: String): String =
  thread.participants
    .map { if (it.isSelf) you else it.name }
    .distinct()
    .joinToString(", ")

/**
 * Falls back to the you label when every participant is self or the list is empty.
 */
fun counterpart(thread: MailThreadSummary, you: String): String =
  thread.participants.firstOrNull { !it.isSelf }?.name ?: you
