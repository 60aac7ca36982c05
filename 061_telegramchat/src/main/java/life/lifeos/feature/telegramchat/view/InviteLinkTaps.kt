package life.lifeos.feature.telegramchat.view

import androidx.compose.ui.platform.UriHandler

import life.lifeos.core.telegram.TelegramInviteLink
import life.lifeos.core.telegram.TelegramTopicLink

/**
 * Decides what a tapped link does.
 *
 * A Telegram invite is handed to [join]; a topic link goes to [topic] when
 * one is given. Everything else is left to the system.
 */
class InviteLinkTaps(
  private val system: UriHandler,
  private val topic: ((TelegramTopicLink) -> Unit)? = null,
  private val join: (String) -> Unit,
) : UriHandler {

  override fun openUri(uri: String) {
    // Parsed only when topic is given; otherwise link stays null and topic links fall through to
    // the system.
    val link = topic?.let { TelegramTopicLink.parse(uri) }
    when {
      // Invites are checked first, so a link that is both an invite and a topic link goes to join.
      invites(uri) -> join(uri.trim())
      link != null -> topic?.invoke(link)
      else -> system.openUri(uri)
    }
  }

  companion object {
    /**
     * A link counts as an invite when it carries a hash that is not all
     * digits and its text does not start with "+".
     */
    fun invites(uri: String): Boolean {
      val hash = TelegramInviteLink.hashOf(uri) ?: return false
      return !uri.trim().startsWith("+") && !hash.all(Char::isDigit)
    }
  }
}
