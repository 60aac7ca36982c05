/*
 * Builds the chat screen's header from the message feed state and the live activity stream.
 * ChatHeaderView collects activity and derives the title, subtitle, avatar and profile-open
 * action. It then builds a topic layout through topicFacts when the model has a topic id, or a
 * plain dialog layout otherwise. Both paths yield ChatHeaderFacts, which ChatHeaderBar renders
 * with the connection status and the action row.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RoomHeader
import life.lifeos.core.designsystem.RoomHeaderOpen
import life.lifeos.core.designsystem.RoomHeading
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.featurekit.connection.announcingStatus
import life.lifeos.core.featurekit.connection.connectionStatusKey
import life.lifeos.core.featurekit.connection.connectionSubtitle
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.featurekit.topicAvatar
import life.lifeos.core.featurekit.topicAvatarOf
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.feature.telegramchat.logic.ChatSubtitles
import life.lifeos.feature.telegramchat.model.TelegramChatModel

/**
 * The conversation header: room name with its live activity line, avatar, profile open, and the
 * call/topic/search actions with the overflow trailing. Derived display only; never owns state.
 */
@Composable
internal fun ChatHeaderView(model: TelegramChatModel, state: TelegramMessageFeedState, taps: HeaderTaps) {
  val activity by model.activity.activity.collectAsStateWithLifecycle()
  val format = rememberTimeFormat()
  val dialog = state.dialog
  // Stays null until the dialog loads, and is recomputed only when the dialog, activity or time
  // format changes.
  val subtitle = remember(dialog, activity, format) {
    dialog?.let { ChatSubtitles.of(it, activity.typists(model.peer.key), activity.presence(model.peer.key), format) }
  }
  // Until the dialog arrives, the header shows the "opening" placeholder text.
  val title = dialog?.let { LocalLocalizer.current.dialogTitle(it) } ?: text(StringKeys.telegramChatOpening)
  // Saved Messages has no profile to open.
  val open = dialog?.takeIf { it.saved != true }?.let {
    RoomHeaderOpen(
      text(StringKeys.telegramChatProfileOpen, mapOf("name" to it.title)),
      "telegram-chat-profile-open",
      taps.profile,
    )
  }
  // In topic mode the chat title becomes the subtitle, but only once the dialog has loaded. The
  // avatar reference is remembered per account so topicFacts receives the same function across
  // recompositions.
  val facts = if (model.topicId != null) {
    val account = model.account
    topicFacts(state, dialog?.let { title }, open, remember(account) { account::topicAvatar })
  } else {
    ChatHeaderFacts(
      title = title,
      subtitle = subtitle?.text,
      avatar = dialog?.let(model.account::avatarOf) ?: AvatarContent.Initials(title, model.peer.key),
      online = dialog?.let(activity::online) ?: false,
      open = open,
    )
  }
  ChatHeaderBar(facts, taps)
}

@Composable
internal fun topicFacts(
  state: TelegramMessageFeedState,
  chatTitle: String?,
  open: RoomHeaderOpen?,
  avatarOf: (TelegramForumTopic) -> AvatarContent? = { topicAvatarOf(it) },
): ChatHeaderFacts {
  val topic = state.topic
  // While the topic is unknown, the placeholder title also seeds the fallback topic avatar.
  val title = topic?.title ?: text(StringKeys.telegramChatOpening)
  return ChatHeaderFacts(
    title = title,
    subtitle = chatTitle,
    avatar = topic?.let { avatarOf(it) } ?: AvatarContent.Topic(title, null),
    online = false,
    open = open,
  )
}

/**
 * Renders the facts regardless of where they came from.
 */
@Composable
internal fun ChatHeaderBar(facts: ChatHeaderFacts, taps: HeaderTaps) {
  val connection = connectionStatusKey()
  RoomHeader(
    RoomHeading(facts.title, connectionSubtitle(facts.subtitle)),
    // The online dot gives way while a connection status is shown.
    { AvatarStamp(facts.avatar, size = AvatarSize.Lg, online = connection == null && facts.online) },
    Modifier.announcingStatus(connection),
    {},
    facts.open,
  ) {
    // The overflow slot, when present, is invoked after the call, topic and search actions, so it
    // always trails them.
    ChatHeaderActions(taps.calls, taps.topic, taps.search)
    taps.more?.invoke()
  }
}
