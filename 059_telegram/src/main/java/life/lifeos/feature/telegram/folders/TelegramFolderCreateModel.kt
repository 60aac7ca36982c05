package life.lifeos.feature.telegram.folders

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import life.lifeos.core.contracts.TelegramCreatedFolder
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.featurekit.telegram.commandRefusal
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramWrite

// The create flow's state. `locked` is true while an attempt is in flight or its outcome
// is unknown.
class TelegramFolderCreateModel(
    private val ports: TelegramFolderPorts,
    private val localizer: Localizer,
    logger: Logger,
) {
    private val logger = logger.child("telegram-folders")

    val chats = TelegramFolderChats(ports, localizer, this.logger)

    // The sheet's inputs live on the model as observable state.
    var draft by mutableStateOf(TelegramFolderDraft())

    // True while a create request is in flight; a second save is ignored.
    var busy by mutableStateOf(false)
        private set

    // The outcome of the last attempt is unknown: retrying could create a duplicate folder.
    var pending by mutableStateOf(false)
        private set

    var problem by mutableStateOf<String?>(null)
        private set

    val locked: Boolean get() = busy || pending

    // Returns the new folder's id, or null when nothing was created (see `problem` and
    // `pending`).
    suspend fun save(): Long? {
        // Read once so the check and the request use the same title and chats even if the sheet
        // edits the draft while this suspends.
        val current = draft
        if (busy || !current.ready) return null
        busy = true
        problem = null
        val result = try {
            ports.create(current.normalizedTitle, current.peers.toList())
        } finally {
            // Cleared even if create throws; the exception then leaves problem and pending as they
            // were.
            busy = false
        }
        // An accepted write counts only with no refusal and a created-folder result; anything else
        // falls through as a failure.
        val created = (result as? TelegramWrite.Accepted)
            ?.takeIf { commandRefusal(result) == null }
            ?.value?.result as? TelegramCreatedFolder
        if (created != null) {
            // A confirmed create clears an earlier unknown outcome.
            pending = false
            return created.folderId
        }
        val refusal = commandRefusal(result)
        val code = refusal?.code
        // An unanswered request or an unclear failure may still have created the folder.
        pending = result is TelegramWrite.Unanswered || code in UNCLEAR
        logger.warning("telegram_folder_create_failed", mapOf("reason" to (code ?: "unanswered")))
        // Falls back to the generic error text when the failure has no message of its own.
        problem = localizer.commandFailure(result) ?: localizer.text(StringKeys.errorUnknown)
        return null
    }

    private companion object {
        // Failure codes after which the folder may still have been created.
        val UNCLEAR = setOf(
            "telegram_action_uncertain",
            "telegram_account_unreachable",
            "telegram_action_failed",
        )
    }
}
