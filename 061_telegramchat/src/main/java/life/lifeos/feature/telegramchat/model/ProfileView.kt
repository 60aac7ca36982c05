package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramChatProfile

/** State of the chat profile view. */
internal sealed interface ProfileView {
    /**
     * Holds no profile or error text; the busy and failure fields exist only once a profile is
     * Ready.
     */
    data object Loading : ProfileView
    /** The loaded profile; [busy] while an action runs, [failure] if the last one failed. */
    data class Ready(
        val profile: TelegramChatProfile,
        val busy: Boolean = false,
        val failure: String? = null,
    ) : ProfileView

    /** Loading failed with [text]; [mayRetry] says whether a retry is offered. */
    data class Failed(
        val text: String,
        val mayRetry: Boolean,
    ) : ProfileView
}
