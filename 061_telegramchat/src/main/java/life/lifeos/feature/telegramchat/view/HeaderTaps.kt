package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Composable

/**
 * Everything the chat header can do — each control's tap.
 */
class HeaderTaps(
  /** Searching this chat. Null when there is no search. */
  val search: (() -> Unit)?,
  val profile: () -> Unit,
  val calls: ChatCalls,
  val more: (@Composable () -> Unit)? = null,
  /** Whether the header belongs to a forum topic rather than a chat. */
  val topic: Boolean = false,
)
