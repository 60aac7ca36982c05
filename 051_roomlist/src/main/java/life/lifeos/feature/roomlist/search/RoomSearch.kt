package life.lifeos.feature.roomlist.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.MessageSearchHit
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.sync.searchContacts
import life.lifeos.core.sync.searchMessages
import life.lifeos.core.sync.searchRooms
import life.lifeos.feature.roomlist.RoomListContext

/**
 * The search tab's whole model. There is no debounce: every new term
 * goes straight to the backend.
 */
class RoomSearch(context: RoomListContext, scope: CoroutineScope) {

    private val logger = context.logger.child("room-search")
    /** Rooms already reported as a search hit the catalog lacks. */
    private val missing = mutableSetOf<String>()
    private val mutableTerm = MutableStateFlow("")
    /** The search term last turned into requests. */
    private var searched = ""

    /** The live search box, trimmed, after [update]. */
    val term: StateFlow<String> = mutableTerm.asStateFlow()

    /**
     * … and its three result sets. Contacts come as a single page,
     * so their `nextBefore` is always null.
     */
    val contacts: SearchFeed<ContactSummary>
    /** … and its three result sets. */
    val rooms: SearchFeed<RoomInfo>
    /** … and its three result sets. */
    val messages: SearchFeed<MessageSearchHit>

    init {
        val runtime = FeedRuntime(scope, context.sleeper, context.logger.child("room-search"))
        val messenger = context.messenger

        contacts = SearchFeed<ContactSummary>(
            runtime = runtime,
            source = SearchSource({ it.id }) { term, _ ->
                val page = messenger.searchContacts(term)
                SearchPage(page.contacts, nextBefore = null)
            },
        )

        rooms = SearchFeed<RoomInfo>(
            runtime = runtime,
            source = SearchSource({ it.id }) { term, cursor ->
                val page = messenger.searchRooms(term, cursor)
                SearchPage(page.rooms, page.nextBefore)
            },
        )

        messages = SearchFeed<MessageSearchHit>(
            runtime = runtime,
            source = SearchSource({ it.message.id }) { term, cursor ->
                val page = messenger.searchMessages(term, cursor)
                SearchPage(page.messages, page.nextBefore, page.remaining)
            },
        )
    }

    /** Feed every keystroke; only a new term reaches the backend. */
    fun update(query: String) {
        val term = query.trim()
        // The box value is published on every call, even when no request follows.
        mutableTerm.value = term
        // Every term shorter than the minimum collapses to "", so all short terms count as one
        // value for the check below.
        val searching = if (isSearch(term)) term else ""
        // Identical effective terms return here, so retyping the same term or trailing spaces
        // sends nothing, and only the first drop below the minimum reaches the feeds.
        if (searching == searched) return
        searched = searching
        contacts.search(searching)
        rooms.search(searching)
        messages.search(searching)
    }

    /** The tab's catalog didn't contain this hit's room. */
    fun absentFromCatalog(roomId: String) {
        // add returns false for a room already seen, so each missing room warns only once per
        // RoomSearch.
        if (missing.add(roomId)) {
            logger.warning("search_room_not_in_catalog", mapOf("room" to roomId))
        }
    }

    companion object {
        /**
         * Counted in codepoints, not UTF-16 units: a single emoji has length 2 but one codepoint,
         * so it does not search.
         */
        const val MINIMUM_LENGTH = 2

        /** A term searches at [MINIMUM_LENGTH] characters, counted in codepoints. */
        fun isSearch(term: String): Boolean = term.codePointCount(0, term.length) >= MINIMUM_LENGTH
    }
}
