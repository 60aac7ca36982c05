package life.lifeos.core.featurekit.telegram

import life.lifeos.core.contracts.TelegramChatAction

/**
 * The actions the Telegram chat screens offer. [Read] has no server action and
 * marks the dialog read instead.
 */
enum class ChatCommand(val action: TelegramChatAction?) {
  /**
   * The runner treats the null action as a mark-read request, not a server action.
   */
  Read(null),
  MarkUnread(TelegramChatAction.MarkUnread),
  Pin(TelegramChatAction.Pin),
  Unpin(TelegramChatAction.Unpin),
  Mute(TelegramChatAction.Mute),
  Unmute(TelegramChatAction.Unmute),
  Archive(TelegramChatAction.Archive),
  Unarchive(TelegramChatAction.Unarchive),
  Clear(TelegramChatAction.Clear),
  Delete(TelegramChatAction.Delete),
  Leave(TelegramChatAction.Leave),
  Block(TelegramChatAction.Block),
  /**
   * New commands need no confirmation unless they are added to the list in confirmed.
   */
  ;

  /** Whether the command must be confirmed before it runs. */
  val confirmed: Boolean
    get() = this == Clear || this == Delete || this == Leave || this == Block
}
