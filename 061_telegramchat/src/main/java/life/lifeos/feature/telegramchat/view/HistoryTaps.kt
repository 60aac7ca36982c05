package life.lifeos.feature.telegramchat.view

import life.lifeos.core.contracts.TelegramForwardOriginOrigin

/**
 * What the history list can ask for.
 *
 * [older] loads earlier messages and [retry] repeats a failed load. [pick]
 * takes a message id; [original] goes to where a forward came from.
 */
class HistoryTaps(
  val pick: (Long) -> Unit,
  val original: (TelegramForwardOriginOrigin) -> Unit,
  val older: () -> Unit,
  val retry: () -> Unit,
)
