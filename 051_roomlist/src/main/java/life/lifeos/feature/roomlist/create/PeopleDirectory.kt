package life.lifeos.feature.roomlist.create

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.time.Duration
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.LatestRequest
import life.lifeos.core.sync.PeopleQuery
import life.lifeos.core.sync.PersonChoice
import life.lifeos.core.sync.contacts
import life.lifeos.core.sync.searchContacts
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.search.SearchFeed

/**
 * The people directory: the whole address book plus one debounced search
 * while someone types.
 *
 * Contracts:
 *  - A fetch starts only on a consumer's [start] hook and is restarted by
 *    [retry]; nothing loads on construction.
 *  - Typing reaches the wire only past the debounce, and a query that is
 *    not worth a search cancels whatever search is in flight.
 *  - Failures log only the structured reason.
 */
class PeopleDirectory(
    private val context: RoomListContext,
    scope: CoroutineScope,
) {
    private val mutableState = MutableStateFlow(DirectoryState())

    // No debounce on the book; searches wait for the typing debounce.
    private val bookRequest = LatestRequest(scope, delay = Duration.ZERO, sleeper = context.sleeper)
    private val searchRequest = LatestRequest(scope, delay = SearchFeed.DEBOUNCE, sleeper = context.sleeper)
    private val logger = context.logger.child("people-directory")
    val state: StateFlow<DirectoryState> = mutableState.asStateFlow()

    /** Fetch the book while it is still loading and no fetch is running. */
    fun start() {
        val current = mutableState.value
        // Only a Loading book with no fetch running is fetched; a Ready or Failed book reloads
        // only through retry.
        if (current.book is PeopleListing.Loading && !bookRequest.isRunning) loadBook()
    }

    /** The filter text changed: store it and, when worth a round trip,
     * schedule the debounced search. Otherwise cancel any in-flight one. */
    fun update(raw: String) {
        val next = raw.trim()
        // The comparison uses trimmed text, so "ann " after "ann" schedules nothing.
        if (next == mutableState.value.query) return
        mutableState.update { it.copy(query = next) }
        // Cancelling leaves the last results in state, still paired with the text they answer.
        if (PeopleQuery.needsSearch(next)) search(next) else searchRequest.cancel()
    }

    /** Drop the search results, reload the book and, when the query is
     * worth it, run the search again. */
    fun retry() {
        // Results are dropped before the reload, so none from before the retry stay in state.
        mutableState.update { it.copy(found = null) }
        loadBook()
        val query = mutableState.value.query
        if (PeopleQuery.needsSearch(query)) search(query)
    }

    private fun loadBook() {
        // Setting Loading first, with the fetch then running, keeps start from beginning a second
        // one.
        mutableState.update { it.copy(book = PeopleListing.Loading) }
        val messenger = context.messenger
        bookRequest.run(
            false,
            work = { messenger.contacts().contacts.map(PersonChoice::of) },
            deliver = { result -> mutableState.update { it.copy(book = result.listing()) } },
        )
    }

    private fun search(text: String) {
        val messenger = context.messenger
        searchRequest.run(
            work = { PeopleQuery.found(messenger.searchContacts(text)) },
            deliver = { result -> mutableState.update { it.copy(found = text to result.listing()) } },
        )
    }

    /**
     * Only the structured reason is logged, never the throwable itself.
     */
    private fun Result<List<PersonChoice>>.listing(): PeopleListing = fold(
        onSuccess = { PeopleListing.Ready(it) },
        onFailure = { throwable ->
            val error = ApiError.wrap(throwable)
            logger.warning("people_listing_failed", mapOf("reason" to error.logReason))
            PeopleListing.Failed(error)
        },
    )
}
