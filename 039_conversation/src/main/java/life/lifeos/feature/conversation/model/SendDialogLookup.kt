package life.lifeos.feature.conversation.model

import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.telegram.TelegramDialogSearchState

/**
 * The narrow view of a Telegram dialog lookup the send UI sees: a flow of found
 * dialogs plus the lookup commands.
 */
interface SendDialogLookup {
    /**
     * Read-only here. The send UI changes the lookup only through the commands below.
     */
    val state: StateFlow<TelegramDialogSearchState>

    fun search(text: String)

    fun retry()

    fun more()

    fun close()
}
