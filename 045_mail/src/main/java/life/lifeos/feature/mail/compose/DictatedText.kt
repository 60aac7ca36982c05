package life.lifeos.feature.mail.compose

import androidx.compose.ui.text.TextRange

/**
 * A dictation, placed at the caret — or at the end when there is none — replacing any selection.
 *
 * Spaces are added only where the surrounding text would otherwise run into the dictated words,
 * as in `discutésolution`.
 */
data class DictatedText(val text: String, val caret: Int) {
  companion object {
    /** Characters that get no space added before them after a dictation. */
    private val CLOSING = setOf('.', ',', ';', ':', '!', '?', ')')

    fun insert(text: String, dictated: String, caret: TextRange?): DictatedText {
      // Clamped so a caret beyond the text still lands inside it; end never precedes start.
      val start = (caret?.min ?: text.length).coerceIn(0, text.length)
      val end = (caret?.max ?: text.length).coerceIn(start, text.length)
      val before = text.substring(0, start)
      val after = text.substring(end)
      val lead = if (before.isNotEmpty() && !before.last().isWhitespace()) " " else ""
      val tail = if (after.isNotEmpty() && !after.first().isWhitespace() && after.first() !in CLOSING) " " else ""
      val inserted = before + lead + dictated
      // The caret sits after the dictated words, before any tail space: "discuté" plus "solution"
      // gives "discuté solution", caret 16.
      return DictatedText(text = inserted + tail + after, caret = inserted.length)
    }
  }
}
