/*
 * Keeps a StateFlow of dialog-list state for one selected place and refreshes it from the network.
 * start opens the disk store, registers a hub callback that rereads on updates, restores a cached
 * list and then reloads. Every read path runs under one mutex, so restores, place switches, paging
 * and rereads never interleave. A list from the in-memory shown cache or the optional disk
 * snapshot fills the screen first and is replaced by the network result.
 */
package life.lifeos.core.telegram

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.SnapshotFallout

/**
 * Loads and refreshes a screen’s Telegram dialogs.
 *
 * @param reads Endpoints.
 * @param hints Parts for the hub watch, including the logger.
 * @param place Initially selected dialog list.
 */
class TelegramDialogFeed(
    private val reads: TelegramDialogReads,
    hints: HubWatchParts,
    place: TelegramDialogPlace = TelegramDialogPlace.All,
) {
    private val logger = hints.logger
    private val watch = HubWatch(hints, Telegram.topics)
    private val reading = Mutex()
    /**
     * Evaluated once at construction and null without a disk store; start opens it and readPages
     * passes it to since.
     */
    private val openedAt = reads.disk?.opening()
    /**
     * The initial state takes its list and savedAt from the in-memory cache for place, and both
     * are null when nothing is kept.
     */
    private val mutable = MutableStateFlow(
        reads.shown.get(place).let { TelegramDialogFeedState(place = place, list = it?.list, savedAt = it?.savedAt) },
    )

    val state = mutable.asStateFlow()

    /** Attaches to hub updates, shows stored dialogs and then reloads them. */
    suspend fun start() {
        openedAt?.open()
        watch.attach("telegram-dialogs", this) { it.reread() }
        restore()
        reread()
    }

    private suspend fun restore() {
        reading.withLock {
            val current = mutable.value
            // Restoring never replaces a list that is already shown.
            if (current.list != null) return
            val disk = reads.disk ?: return
            val restored = disk.list(current.place) ?: return
            reads.shown.recall(current.place, restored)
            // The list is filled only if the state is still empty and on the same place, so a list
            // or place set meanwhile wins.
            mutable.update { state ->
                if (state.list != null || state.place != current.place) state
                else state.copy(list = restored.value, savedAt = restored.savedAt)
            }
        }
    }

    fun stop() {
        watch.detach()
    }

    /** Restores stored dialogs when nothing is shown yet. */
    suspend fun recall() {
        restore()
    }

    suspend fun open(place: TelegramDialogPlace) {
        reading.withLock {
            // Reopening the current place is a no-op and triggers no reload.
            if (mutable.value.place == place) return
            // The disk is consulted only when the memory cache has nothing for place, and a disk
            // hit is copied back into that cache.
            val restored = place.takeUnless { reads.shown.get(place) != null }
                ?.let { reads.disk?.list(it) }
                ?.also { reads.shown.recall(place, it) }
            // The state for the new place carries over folders, live and foldersFailure from the
            // old state.
            val opened = opening(place)
            mutable.value = if (restored == null) {
                opened
            } else {
                opened.copy(
                    list = restored.value,
                    savedAt = restored.savedAt,
                )
            }
            // A place switch fetches only the first page.
            readPages(place, pages = FIRST_PAGE)
        }
    }

    /**
     * Builds a state without touching the flow, taking the list from the memory cache and the
     * account-wide fields from the current state.
     */
    fun opening(place: TelegramDialogPlace): TelegramDialogFeedState {
        val current = mutable.value
        val kept = reads.shown.get(place)
        return TelegramDialogFeedState(
            place = place,
            list = kept?.list,
            folders = current.folders,
            live = current.live,
            savedAt = kept?.savedAt,
            foldersFailure = current.foldersFailure,
        )
    }

    /** Adds the next page of the current list. */
    suspend fun more() {
        reading.withLock {
            val current = mutable.value
            val list = current.list ?: return
            // A null cursor means the last page is reached, so nothing is requested.
            val before = list.nextBefore ?: return
            mutable.update { it.copy(loadingMore = true, moreFailure = null) }
            try {
                val page = reads.dialogs.page(current.place.query(before))
                mutable.update {
                    it.copy(
                        list = list.appending(page),
                        loadingMore = false,
                    )
                }
            } catch (error: ApiError) {
                logger.warning("telegram_dialogs_more_failed", mapOf("reason" to error.logReason))
                mutable.update {
                    it.copy(
                        loadingMore = false,
                        moreFailure = TelegramReadFailure(error),
                    )
                }
            }
        }
    }

    suspend fun retry() {
        reread()
    }

    private suspend fun reread() {
        reading.withLock {
            readStatus()
            readFolders()
            val current = mutable.value
            val pages = current.list?.pages ?: FIRST_PAGE
            // The page count is capped. With 5 pages shown from a disk snapshot (savedAt set),
            // min(5, 3) gives 3 pages; once the list came from the network, min(5, 6) gives 5;
            // with no list, 1 page is read.
            readPages(current.place, pages.coerceAtMost(if (current.savedAt != null) NEARBY_PAGES else SESSION_PAGES))
        }
    }

    private suspend fun readStatus() {
        val disk = reads.disk
        // The ticket is read before the status call and handed to noticed with the result.
        val ticket = disk?.since()?.stamp
        try {
            val status = reads.account.status()
            reads.noticed(status, ticket)
            mutable.update { it.copy(live = status.live) }
        } catch (error: ApiError) {
            // A status failure is only logged and leaves live unchanged.
            logger.warning("telegram_status_failed", mapOf("reason" to error.logReason))
        }
    }

    private suspend fun readFolders() {
        try {
            val folders = reads.account.folders().folders
            mutable.update { it.copy(folders = folders, foldersFailure = null) }
        } catch (error: ApiError) {
            logger.warning("telegram_folders_failed", mapOf("reason" to error.logReason))
            mutable.update { it.copy(foldersFailure = TelegramReadFailure(error)) }
        }
    }

    private suspend fun readPages(place: TelegramDialogPlace, pages: Int) {
        // The ticket is taken before any page is fetched and is stored with the head list.
        val ticket = reads.disk?.since(openedAt)
        try {
            val read = readList(place, pages)
            // An empty, unsynced result does not replace a list already shown; only the failure is
            // cleared.
            if (read.list.dialogs.isEmpty() && !read.list.synced && mutable.value.list != null) {
                mutable.update { it.copy(failure = null) }
                return
            }
            reads.shown.keep(place, read.list)
            // The memory cache gets the full list, but the disk gets only the head of up to
            // HEAD_PAGES pages.
            reads.disk?.keepList(place, read.head, ticket)
            mutable.update {
                it.copy(
                    list = read.list,
                    failure = null,
                    moreFailure = null,
                    savedAt = null,
                )
            }
        } catch (error: ApiError) {
            logger.warning("telegram_dialogs_failed", mapOf("reason" to error.logReason, "pages" to pages.toString()))
            // A Gone snapshot error drops the disk copy for this place, while the shown list
            // stays.
            if (SnapshotFallout.of(error) == SnapshotFallout.Gone) reads.disk?.dropList(place)
            mutable.update { it.copy(failure = TelegramReadFailure(error)) }
        }
    }

    private suspend fun readList(
        place: TelegramDialogPlace,
        pages: Int,
    ): ReadList {
        var list = TelegramDialogList.of(reads.dialogs.page(place.query(null)))
        var head = list
        // Pages are fetched until the count is reached or a page has no cursor. With pages = 6 and
        // cursors throughout, head stops at the 3-page list.
        while (list.pages < pages) {
            val before = list.nextBefore ?: break
            list = list.appending(reads.dialogs.page(place.query(before)))
            if (list.pages <= HEAD_PAGES) head = list
        }
        return ReadList(list = list, head = head)
    }

    private class ReadList(
        val list: TelegramDialogList,
        val head: TelegramDialogList,
    )

    private companion object {
        const val FIRST_PAGE = 1
        const val HEAD_PAGES = 3
        const val NEARBY_PAGES = HEAD_PAGES
        /**
         * This is the cap for a list already loaded from the network during this session.
         */
        const val SESSION_PAGES = 6
    }
}
