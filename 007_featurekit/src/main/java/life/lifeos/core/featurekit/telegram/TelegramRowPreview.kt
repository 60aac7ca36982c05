package life.lifeos.core.featurekit.telegram

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle

import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.telegram.TelegramRowLine

/**
 * One chat row's preview line, drawn from the [TelegramRowLine] the caller hands in: the sender's
 * label in ink, then the message in muted ink; a typing peer instead paints the whole line,
 * "Name: " included, in the accent colour.
 *
 * Single-line and ellipsised.
 */
@Composable
fun TelegramRowPreview(line: TelegramRowLine) {
  BasicText(
    text = previewText(line),
    style = textStyle(TextStyle.BodyL),
    overflow = TextOverflow.Ellipsis,
    maxLines = 1,
  )
}

@Composable
private fun previewText(line: TelegramRowLine): AnnotatedString =
  buildAnnotatedString {
    // A typing line is one accent span, sender prefix included, and it skips senderLabel, so the
    // prefix is always a plain ": ".
    if (line.typing) {
      withStyle(SpanStyle(color = Palette.accent)) {
        append((line.sender?.let { "$it: " } ?: "") + line.text)
      }
    } else {
      // With no sender, the row shows only the message text.
      line.sender?.let { sender ->
        withStyle(SpanStyle(color = Palette.ink)) { append(sender.senderLabel()) }
      }
      withStyle(SpanStyle(color = Palette.inkMuted)) { append(line.text) }
    }
  }

// Ends the sender with ": " without doubling a colon or a trailing space it already carries.
private fun String.senderLabel(): String =
  when {
    // "Ann " stays as it is, "Ann:" becomes "Ann: ", and "Ann" becomes "Ann: ".
    endsWith(" ") -> this
    endsWith(":") -> "$this "
    else -> "$this: "
  }
