package life.lifeos.feature.mail.list

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue

/**
 * Mail-local search: a tiny `@Stable` holder of the typed text, which [saver] lets survive
 * rotation.
 */
@Stable
class MailSearch(typed: String = "") {
  var typed: String by mutableStateOf(typed)

  /**
   * Any non-empty text counts, including whitespace only.
   */
  val active: Boolean
    get() = typed.isNotEmpty()

  companion object {
    // Only the typed text is saved; restore rebuilds the holder from it.
    val saver: Saver<MailSearch, String> = Saver(
      save = { it.typed },
      restore = { MailSearch(it) },
    )
  }
}
