package life.lifeos.feature.roomlist.list

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import life.lifeos.feature.roomlist.RoomListModel

/**
 * Keeps one shared register page per folder id, created the first time it is asked for.
 */
class RegisterPages(private val model: RoomListModel) {
    private val pages = HashMap<String, StateFlow<RegisterState>>()

    /**
     * The page for [folderId], opening its feed only when it is first asked for.
     */
    fun page(folderId: String): StateFlow<RegisterState> = synchronized(pages) {
        // Done under the lock so concurrent callers for one folder share a single page instead of
        // each opening a feed.
        pages.getOrPut(folderId) { open(folderId) }
    }

    private fun open(folderId: String): StateFlow<RegisterState> {
        // Declared before the feed exists so the linger callback can match this exact page when
        // removing.
        lateinit var page: StateFlow<RegisterState>
        // Only the page that was actually opened leaves the list: a page that has been replaced
        // must not take the current one with it.
        val lingering = Lingering {
            synchronized(pages) { pages.remove(folderId, page); Unit }
        }
        page = model.registerFeed(folderId)
            .stateIn(model.scope, lingering, RegisterState.of(model, folderId))
        return page
    }

    companion object {
        /** How long a page lingers once it is no longer in use. */
        const val LINGER_MILLIS = 5_000L
    }
}
