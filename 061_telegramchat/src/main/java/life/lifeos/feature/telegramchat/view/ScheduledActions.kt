package life.lifeos.feature.telegramchat.view

import life.lifeos.core.contracts.TelegramMessage

/**
 * Callbacks for scheduled messages, passed as one unit: send one now, ask to delete
 * one, or close.
 */
internal class ScheduledActions(
    val sendNow: (TelegramMessage) -> Unit,
    val askDelete: (TelegramMessage) -> Unit,
    val close: () -> Unit,
)
