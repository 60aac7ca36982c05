/*
 * Loads one saved listing page by page through the read and page functions of SavedReads,
 * publishing pages, busy flag, failure text and offline flag as a StateFlow. start clears the
 * state and loads the first page, next appends the page after a cursor, and renew reloads from the
 * first page. Each load cancels the previous job before launching in the given scope, so only one
 * runs at a time.
 */
package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.featurekit.telegram.commandRefusal
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramWrite

/**
 * One saved listing loaded and grown as pages, publishing its paging state.
 */
internal class SavedPages<Item, Cursor>(
    private val reads: SavedReads<Item, Cursor>,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow(SavedPaging<Item>())
    val state: StateFlow<SavedPaging<Item>> = mutable.asStateFlow()
    /**
     * The load in flight, cancelled by every new load and by stop.
     */
    private var job: Job? = null

    fun start() {
        mutable.value = SavedPaging()
        next(null)
    }

    fun next(cursor: Cursor?) = load(cursor, renewed = false)

    fun renew() = load(null, renewed = true)

    fun stop() {
        job?.cancel()
        mutable.update { it.copy(busy = false) }
    }

    private fun load(cursor: Cursor?, renewed: Boolean) {
        // Cancelling first keeps a superseded load from landing its page after a newer one.
        job?.cancel()
        // Clears the previous failure and offline flag so only this load's outcome shows.
        mutable.update { it.copy(busy = true, failure = null, renewed = renewed, offline = false) }
        job = scope.launch {
            /*
             * An expired-listing refusal closes the listing when the caller
             * handles that; otherwise a stale cursor restarts the listing
             * from its first page, and an expired first page fails.
             */
            suspend fun read(cursor: Cursor?) {
                val write = reads.read(cursor)
                val failure = localizer.commandFailure(write)
                if (failure == null) {
                    // A null failure means the write was accepted, so this cast holds.
                    land((write as TelegramWrite.Accepted).value, cursor)
                    return
                }
                val expired = reads.expired
                if (commandRefusal(write)?.code in EXPIRED_PAGE) {
                    if (expired != null) {
                        mutable.update { it.copy(busy = false) }
                        expired.invoke()
                    } else if (cursor != null) {
                        // Flags the restart, then retries once with no cursor; that call cannot
                        // reach this branch again.
                        mutable.update { it.copy(renewed = true) }
                        read(null)
                    } else {
                        fail(failure, write.offline)
                    }
                } else fail(failure, write.offline)
            }
            read(cursor)
        }
    }

    private fun land(status: TelegramCommandStatus, cursor: Cursor?) {
        val page = reads.page(status)
        if (page == null) {
            fail(localizer.text(StringKeys.errorsTelegramActionFailed))
            return
        }
        // A null cursor marks a first page, which replaces the list: for example, pages [p1, p2]
        // become [p1']. Any other cursor appends.
        mutable.update {
            it.copy(
                pages = if (cursor == null) listOf(page) else it.pages + page,
                busy = false,
                failure = null,
            )
        }
    }

    /**
     * offline stays false for failures that have no write behind them, such as a result that
     * yields no page.
     */
    private fun fail(text: String, offline: Boolean = false) =
        mutable.update { it.copy(busy = false, failure = text, offline = offline) }

    private companion object {
        /* Refusal codes that mean the listing's serving snapshot has expired. */
        val EXPIRED_PAGE = setOf("telegram_command_unknown", "telegram_dialog_unknown")
    }
}
