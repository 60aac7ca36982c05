package life.lifeos.feature.mail.thread

import life.lifeos.core.contracts.MailMessage
import life.lifeos.core.contracts.MailThread
import life.lifeos.core.network.ApiError

sealed interface ThreadPhase {
    data object Loading : ThreadPhase

    /**
     * [htmlOnline] — IDs of messages whose body was fetched online.
     * [trimmed] — IDs of messages whose body was shortened.
     */
    data class Ready(
        val thread: MailThread,
        val htmlOnline: Set<String> = emptySet(),
        val trimmed: Set<String> = emptySet(),
    ) : ThreadPhase {
        /** Partial: the message was trimmed, or fetched online without plain text. */
        fun partial(message: MailMessage): Boolean {
            // A trimmed message is partial even when it has plain text.
            if (message.id in trimmed) return true
            // An online fetch counts as partial only when plain text is null or blank.
            return message.id in htmlOnline && message.text.isNullOrBlank()
        }

        /** The body came from an online fetch. */
        fun htmlOnline(message: MailMessage): Boolean = message.id in htmlOnline
    }

    data class Failed(val error: ApiError) : ThreadPhase
}
