/*
 * Runs a debounced Telegram dialog search and publishes each result as a TelegramDialogSearchState
 * through a StateFlow. A search resets the state and starts a coroutine that waits briefly for
 * non-empty text, then fetches the first page. more() appends later pages using the nextBefore
 * cursor. When offline, or when a fetch fails with a connection failure, results come from the
 * saved dialogs, which are loaded once and filtered locally. Each launch cancels the previous job,
 * so the newest request replaces any older one still running.
 */
package life.lifeos.core.telegram

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.alerts.isConnectionFailure

class TelegramDialogSearch(
    private val dialogs: TelegramDialogsApi,
    parts: TelegramParts,
    private val scope: CoroutineScope,
    private val saved: (suspend () -> List<TelegramDialog>)? = null,
    private val offline: () -> Boolean = { false },
) {
    private val logger = parts.hints.logger
    private val clock = parts.platform.clock
    private val mutable = MutableStateFlow(TelegramDialogSearchState())
    private var job: Job? = null
    private var savedDialogs: List<TelegramDialog>? = null
    val state: StateFlow<TelegramDialogSearchState> = mutable.asStateFlow()

    fun search(text: String, immediate: Boolean = false) {
        val query = text.trim().take(128)
        // A repeat of the same query is skipped only when the last result came cleanly from the
        // network; a failed, loading or saved result is searched again.
        if (query == mutable.value.query && mutable.value.failure == null && !mutable.value.loading && !mutable.value.saved) return
        mutable.value = TelegramDialogSearchState(query = query)
        launch {
            // Empty text and immediate calls skip the 300 ms pause; otherwise a newer keystroke
            // can cancel this job before any request is sent.
            if (query.isNotEmpty() && !immediate) clock.sleep(PAUSE)
            first(query)
        }
    }

    fun retry() {
        val query = mutable.value.query
        mutable.value = TelegramDialogSearchState(query = query)
        launch { first(query) }
    }

    fun more() {
        val current = mutable.value
        val before = current.nextBefore ?: return
        // A missing cursor means there are no more pages, and the loadingMore flag stops a second
        // request for the same cursor.
        if (current.loadingMore) return
        mutable.update { it.copy(loadingMore = true) }
        launch {
            try {
                // The query was captured before launching, so the new page extends the list it was
                // fetched for.
                val page = dialogs.page(TelegramDialogQuery(before = before, query = current.query.ifEmpty { null }))
                mutable.update { it.appending(page.dialogs, page.nextBefore) }
            } catch (error: ApiError) {
                logger.warning("telegram_dialog_search_more_failed", mapOf("reason" to error.logReason))
                // The loaded dialogs stay in place, and the non-null failure lets a later search
                // of the same query run again.
                mutable.update { it.copy(loadingMore = false, failure = TelegramReadFailure(error)) }
            }
        }
    }

    fun close() = job?.cancel().let {}

    private fun launch(block: suspend () -> Unit) {
        job?.cancel()
        job = scope.launch { block() }
    }

    private suspend fun first(query: String) {
        if (saved != null && offline()) {
            local(query, saved)
            return
        }
        try {
            val page = dialogs.page(TelegramDialogQuery(query = query.ifEmpty { null }))
            // Clearing the cache makes a later offline fallback reload the saved dialogs.
            savedDialogs = null
            mutable.value = TelegramDialogSearchState(
                query = query,
                dialogs = page.dialogs.distinctBy { it.peer },
                nextBefore = page.nextBefore,
                loading = false,
            )
        } catch (error: ApiError) {
            logger.warning("telegram_dialog_search_failed", mapOf("reason" to error.logReason))
            // Only connection failures fall back to saved dialogs; any other error is shown as a
            // failure.
            if (saved != null && isConnectionFailure(error)) {
                local(query, saved)
                return
            }
            mutable.value = TelegramDialogSearchState(query = query, loading = false, failure = TelegramReadFailure(error))
        }
    }

    // Filters the cached saved dialogs by title or username, loading them once if needed.
    private suspend fun local(query: String, saved: suspend () -> List<TelegramDialog>) {
        val words = query.lowercase()
        val all = savedDialogs ?: saved().also { savedDialogs = it }
        mutable.value = TelegramDialogSearchState(
            query = query,
            dialogs = all.filter {
                words.isEmpty() ||
                    it.title.lowercase().contains(words) ||
                    it.username?.lowercase()?.contains(words.removePrefix("@")) == true
            },
            nextBefore = null,
            loading = false,
            saved = true,
        )
    }

    private fun TelegramDialogSearchState.appending(page: List<TelegramDialog>, next: String?): TelegramDialogSearchState {
        val known = dialogs.mapTo(HashSet(), TelegramDialog::peer)
        // HashSet.add returns false for peers already seen, so duplicates against the list and
        // within the page are both dropped; with peers A and B loaded, a page of B, C, C appends
        // only C.
        val fresh = page.filter { known.add(it.peer) }
        return copy(dialogs = dialogs + fresh, nextBefore = next, loadingMore = false)
    }

    companion object { val PAUSE: Duration = 300.toDuration(DurationUnit.MILLISECONDS) }
}
