package life.lifeos.feature.telegramchat.view

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import life.lifeos.feature.telegramchat.model.ComposerStatus

/**
 * Everything the composer needs from the conversation state, bundled together.
 * [attachments] and [reminders] are null where the caller doesn't wire them.
 *
 * [focusRequests] is a signal stream asking the composer to take focus.
 */
internal class ComposerState(
    val draft: String,
    val status: ComposerStatus,
    val attachments: ComposerAttachments? = null,
    val focusRequests: Flow<Unit> = emptyFlow(),
    val reminders: ComposerReminders? = null,
)
