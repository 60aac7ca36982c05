package life.lifeos.feature.telegramchat.view

import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.feature.telegramchat.logic.ChatItem
import life.lifeos.feature.telegramchat.logic.MessageAction
import life.lifeos.feature.telegramchat.logic.MessagePlace
import life.lifeos.feature.telegramchat.model.MessageSelection

/**
 * Everything the message menu needs from the screen.
 */
class MessageMenu(
  val place: MessagePlace,
  val react: (TelegramMessage, String) -> Unit,
  /** The history selection, if there is one. */
  val selection: MessageSelection? = null,
  val perform: (MessageAction, ChatItem.Message) -> Unit,
)
