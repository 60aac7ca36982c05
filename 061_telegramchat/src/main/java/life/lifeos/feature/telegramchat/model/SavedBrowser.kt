/*
 * Drives a saved-message browser that has two modes and at most one opened history, and exposes
 * both as StateFlows. The sources pager runs only in Chats mode. Opening a source stops any
 * earlier history and starts a fresh pager bound to that source's peer and page. All pagers run in
 * the one injected scope. When a history read reports expiry, the history closes and the sources
 * are renewed.
 */
package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.strings.Localizer

/**
 * Modes and paging loops share one lifecycle, so immediate mode changes cannot
 * leave the previous load tree running.
 */
internal class SavedBrowser(
    private val port: SavedPort,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutableMode = MutableStateFlow(SavedMode.Messages)
    private val mutableOpened = MutableStateFlow<SavedHistory?>(null)

    val mode: StateFlow<SavedMode> = mutableMode.asStateFlow()
    val opened: StateFlow<SavedHistory?> = mutableOpened.asStateFlow()

    val sources =
            SavedPages(
                    reads = SavedReads(port::dialogs, ::sourcesPage),
                    localizer = localizer,
                    scope = scope,
            )

    fun show(mode: SavedMode) {
        // Re-selecting the current mode returns early, so the sources pager is not restarted and
        // an opened history stays open.
        if (mode == mutableMode.value) return
        closeHistory()
        mutableMode.value = mode
        if (mode == SavedMode.Chats) {
            sources.start()
        } else {
            sources.stop()
        }
    }

    fun open(source: SavedSource) {
        closeHistory()
        val history =
                SavedHistory(
                        source = source,
                        pages =
                                SavedPages(
                                        reads =
                                                SavedReads(
                                                        read = { id: Long? -> port.history(source.dialog.savedPeer, source.page, id) },
                                                        page = ::historyPage,
                                                        expired = ::expire,
                                                ),
                                        localizer = localizer,
                                        scope = scope,
                                )
                )
        mutableOpened.value = history
        history.start()
    }

    /**
     * Continues from the last loaded page's id; with no pages it passes null, just like
     * reloadSources.
     */
    fun moreSources() = sources.next(sources.state.value.pages.lastOrNull()?.id)

    fun reloadSources() = sources.next(null)

    /**
     * Closes an open history first, then leaves Chats for Messages; returns false only in Messages
     * with nothing open, so the caller can handle back itself.
     */
    fun back(): Boolean =
            when {
                mutableOpened.value != null -> {
                    closeHistory()
                    true
                }
                mutableMode.value == SavedMode.Chats -> {
                    show(SavedMode.Messages)
                    true
                }
                else -> false
            }

    /**
     * Passed as the expired callback of each history's reads.
     */
    private fun expire() {
        closeHistory()
        sources.renew()
    }

    private fun closeHistory() {
        // The history's pager is stopped before the reference is dropped, so its loads do not
        // outlive it.
        mutableOpened.value?.stop()
        mutableOpened.value = null
    }
}
