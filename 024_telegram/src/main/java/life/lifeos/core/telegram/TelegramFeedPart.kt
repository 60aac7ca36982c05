/*
 * Pairs a run of feed messages with whether older ones remain.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramMessage

data class TelegramFeedPart(
    val messages: List<TelegramMessage>,
    val hasOlder: Boolean,
)
