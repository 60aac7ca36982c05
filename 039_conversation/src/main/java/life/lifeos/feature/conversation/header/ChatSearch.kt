package life.lifeos.feature.conversation.header

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.MessageSearchPage
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.feature.conversation.model.apiError

// The search-phase fetch and merge behaviour for one room.
internal class ChatSearch(
  private val roomId: String,
  private val fetch: suspend (q: String, before: String?) -> MessageSearchPage,
  private val logger: Logger,
) {
  // The opening fetch for a fresh query. A query that is not searchable yields Idle; a failed fetch is
  // logged and yields Failed; cancellation propagates.
  suspend fun first(raw: String): SearchPhase {
    val query = SearchQuery.normalized(raw)
    if (!SearchQuery.searchable(query)) return SearchPhase.Idle
    val page = try {
      // A null cursor asks for the first page.
      fetch(query, null)
    } catch (cancelled: CancellationException) {
      throw cancelled
    } catch (failure: Exception) {
      return SearchPhase.Failed(logged(failure.apiError))
    }
    return SearchPhase.Found(query, page.messages, page.nextBefore)
  }

  // Fetches the page after `found.next` and merges it into `found`.
  suspend fun more(found: SearchPhase.Found): SearchPhase.Found {
    val cursor = found.next ?: return found // no further page: leave as is.
    val page = try {
      fetch(found.query, cursor)
    } catch (cancelled: CancellationException) {
      throw cancelled
    } catch (failure: Exception) {
      // The earned hits and cursor are kept, and the phase records that the load failed.
      return found.copy(loadingMore = false, moreFailure = logged(failure.apiError))
    }
    return merged(found, page)
  }

  // Appends this page's hits that are not already shown. A page that adds nothing yet still has a cursor
  // is logged as stalled, and the cursor is dropped so loading stops.
  private fun merged(found: SearchPhase.Found, page: MessageSearchPage): SearchPhase.Found {
    val known = found.hits.mapTo(HashSet()) { it.message.id }
    // add returns false for an id already seen, so duplicates inside the page drop too: shown {a,
    // b} and page [b, c, c] append [c].
    val fresh = page.messages.filter { known.add(it.message.id) }
    if (fresh.isEmpty() && page.nextBefore != null) {
      logger.warning("chat_search_page_stalled", mapOf("room" to roomId))
    }
    // next survives only when something was added, so a page of only known hits ends paging.
    return found.copy(
      hits = found.hits + fresh,
      next = if (fresh.isNotEmpty()) page.nextBefore else null,
      loadingMore = false,
      moreFailure = null, // a successful page clears any earlier error
    )
  }

  // Logs a search failure for this room and passes the error through.
  private fun logged(error: ApiError): ApiError {
    // Every failure, first page or later, passes through here, so each is logged once.
    logger.warning("chat_search_failed", mapOf("room" to roomId, "reason" to error.logReason))
    return error
  }
}
