package life.lifeos.core.featurekit.telegram

import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.telegram.ChatActionChoice
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramPeer

class ChatCommandRunner(
  private val account: TelegramAccountClient,
  private val localizer: Localizer,
  private val logger: Logger,
) {
  /** Returns the message to show, or `null` when there is nothing to report. */
  suspend fun run(
    dialog: TelegramDialog,
    command: ChatCommand,
    duration: RoomMuteDuration? = null,
  ): String? = run(dialog, command, ChatActionChoice(duration))

  /**
   * A dialog whose peer is not an account is logged and skipped. A command
   * without a server action marks the dialog read.
   */
  suspend fun run(dialog: TelegramDialog, command: ChatCommand, choice: ChatActionChoice): String? {
    // Peers that fail to parse or are not accounts return null, so the caller reports nothing.
    val peer =
      TelegramPeer.parse(dialog.peer) as? TelegramPeer.Account ?: run {
        logger.warning("telegram_chat_command_peer", mapOf("peer" to dialog.peer))
        return null
      }
    // Only a command without a server action reaches markRead.
    val action = command.action ?: return markRead(dialog, peer)
    return localizer.commandFailure(account.chat(peer).act(action, choice))
  }

  private suspend fun markRead(dialog: TelegramDialog, peer: TelegramPeer.Account): String? {
    // A dialog with no last message has nothing to mark, so no call is made.
    val last = dialog.lastMessage ?: return null
    return try {
      account.dialogs.read(peer, last.id)
      null
    } catch (error: ApiError) {
      logger.warning(
        "telegram_chat_read_failed",
        mapOf("peer" to dialog.peer, "reason" to error.logReason),
      )
      localizer.message(error)
    }
  }
}
