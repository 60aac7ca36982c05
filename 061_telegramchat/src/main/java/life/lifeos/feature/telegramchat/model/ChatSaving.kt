package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramWrite

/**
 * Saving messages from a chat.
 *
 * It carries the command's errors as data instead of throwing: a save
 * that did not land keeps its cause, and the note shows it.
 */
public class ChatSaving(
    private val command: suspend (List<Long>) -> TelegramWrite<TelegramCommandStatus>,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {

    /**
     * The note about the latest save; its flag is set only when the save
     * failed.
     */
    private val mutableNote: MutableStateFlow<SaveNote?> = MutableStateFlow(null)

    /**
     * The latest save note to render, or null once the owner dismissed
     * it.
     */
    internal val note: StateFlow<SaveNote?> = mutableNote.asStateFlow()

    /**
     * Saving the marked messages: sent as one call and the outcome kept
     * as the note, either the failure text or the "saved" text.
     */
    public fun save(messageIds: List<Long>) {
        // Each call launches its own coroutine, so when saves overlap, whichever finishes last
        // sets the note.
        scope.launch {
            val localizer = localizer
            val o = command(messageIds)
            // A null failure is taken as success and is replaced by the saved text below.
            val failure = localizer.commandFailure(o)
            var s = failure
            if (s == null) {
                s = this@ChatSaving.localizer.text(StringKeys.telegramChatMenuSaved)
            }
            // The flag is true exactly when the text came from the failure and never for the saved
            // text.
            mutableNote.value = SaveNote(
                s,
                failure != null,
            )
        }
    }

    /** Dismission of the shown save note; nothing else is touched. */
    public fun dismiss() {
        // A later save sets a new note over this null.
        mutableNote.value = null
    }
}
