package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramMessage

/**
 * State of the scheduled-reminders screen: the loaded [messages], a load
 * [failure], [busy] while an action runs and the last [actionFailure].
 */
internal data class RemindersState(
    val messages: List<TelegramMessage> = emptyList(),
    val failure: String? = null,
    val busy: Boolean = false,
    val actionFailure: String? = null,
)
