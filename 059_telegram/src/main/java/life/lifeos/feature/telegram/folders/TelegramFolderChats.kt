/*
 * Keeps the Telegram dialog list for a folder screen as Compose state, fetching pages through the
 * folder ports with the current search text and archived flag. A fresh load bumps a generation
 * counter. Any reply that returns after a newer fresh load has started is dropped. Loading more
 * passes the nextBefore cursor and appends the page.
 */
package life.lifeos.feature.telegram.folders

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.telegram.TelegramDialogQuery

class TelegramFolderChats(
    private val ports: TelegramFolderPorts,
    private val localizer: Localizer,
    private val logger: Logger,
) {
    var dialogs by mutableStateOf<List<TelegramDialog>>(emptyList())
        private set
    var search by mutableStateOf("")
    var archived by mutableStateOf(false)
    var nextBefore by mutableStateOf<String?>(null)
        private set
    var loading by mutableStateOf(false)
        private set
    var problem by mutableStateOf<String?>(null)
        private set
    /**
     * Only fresh loads increment this. Each call compares it with the value it captured, so a
     * stale page, error or finally block cannot overwrite newer state.
     */
    private var generation = 0

    suspend fun load(more: Boolean = false) {
        // Paging is skipped while a request is running, or when the last page returned no cursor.
        if (more && (loading || nextBefore == null)) return
        if (!more) generation++
        val started = generation
        loading = true
        problem = null
        try {
            val page = ports.chats(query(more))
            // A fresh load began while this request was waiting, so its page is discarded.
            if (started != generation) return
            dialogs = if (more) {
                // Appended pages keep the server order and skip dialogs already shown.
                val existing = dialogs.mapTo(HashSet()) { it.peer }
                dialogs + page.dialogs.filterNot { it.peer in existing }
            } else page.dialogs
            nextBefore = page.nextBefore
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: ApiError) {
            if (started != generation) return
            logger.warning("telegram_folder_chats_failed", mapOf("reason" to error.logReason))
            problem = localizer.message(error)
        } finally {
            // Only the newest load clears the flag, so a superseded request finishing early cannot
            // hide the current request's progress.
            if (started == generation) loading = false
        }
    }

    private fun query(more: Boolean): TelegramDialogQuery {
        // Padded text such as "  cats  " is sent as "cats". Blank text becomes a null query, so
        // the request carries no filter.
        val normalized = search.trim().take(128)
        return TelegramDialogQuery(
            before = nextBefore.takeIf { more },
            archived = archived,
            query = normalized.takeIf(String::isNotEmpty),
        )
    }
}
