package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramMessage

/**
 * What is shown for a message's context: the live view, a load in flight for a
 * target, the failure with whether a retry is allowed, or the loaded messages.
 */
internal sealed interface ContextView {
    /**
     * Every state except Live names the target message id it concerns.
     */
    data object Live : ContextView

    data class Loading(val target: Long) : ContextView

    /**
     * When mayRetry is false, the failure must not offer a retry.
     */
    data class Failed(val target: Long, val text: String, val mayRetry: Boolean) : ContextView

    data class Ready(val target: Long, val messages: List<TelegramMessage>) : ContextView
}
