/*
 * Runs a paged search over a SearchSource and publishes its progress as a StateFlow of FeedState.
 * search sends the first-page request through a debounced LatestRequest. loadMore sends later
 * pages through a second LatestRequest, using the stored nextBefore as its cursor. Both deliver to
 * receive, which either replaces or appends the items, or else records the error.
 */
package life.lifeos.feature.roomlist.search

import kotlin.Result
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.LatestRequest

/**
 * 搜尋狀態機:
 *  - 輸入經 [DEBOUNCE] debounce 後才由 [LatestRequest] 發出請求
 *  - nextBefore → loadMore,依 key dedup
 * [query] = "" → 清空回 idle(且取消在途請求)。
 */
class SearchFeed<Item>(
    private val runtime: FeedRuntime,
    private val source: SearchSource<Item>,
) {
    private val mutableState = MutableStateFlow(FeedState<Item>())
    val state: StateFlow<FeedState<Item>> = mutableState.asStateFlow()

    private val first = LatestRequest(runtime.scope, DEBOUNCE, runtime.sleeper)
    private val more = LatestRequest(runtime.scope, Duration.ZERO, runtime.sleeper)
    private var query: String = ""

    fun search(text: String) {
        query = text
        // Any pending page request belonged to the previous query, so it is cancelled before the
        // new query starts.
        more.cancel()
        if (text.isEmpty()) {
            first.cancel()
            mutableState.value = FeedState()
            return
        }
        mutableState.value = FeedState(loading = true)
        first.run(
            work = { source.fetch(text, null) },
            deliver = { receive(it, appending = false) },
        )
    }

    /**
     * Reruns the last query, so a retry after clearing resets to idle rather than fetching.
     */
    fun retry() = search(query)

    fun loadMore() {
        val s = mutableState.value
        val cursor = s.nextBefore ?: return
        // Refuses while either request is in flight, so two pages never load at once.
        if (s.loadingMore || s.loading) return
        mutableState.update { it.copy(loadingMore = true, error = null) }
        // Captures the query now, so this page is fetched for the text whose cursor it is.
        val q = query
        more.run(
            debounced = true,
            work = { source.fetch(q, cursor) },
            deliver = { receive(it, appending = true) },
        )
    }

    private fun receive(result: Result<SearchPage<Item>>, appending: Boolean) {
        result.onSuccess { page ->
            mutableState.update { current ->
                val known = current.items.map { source.key(it) }.toSet()
                // Appending skips items whose key is already shown: with keys [a, b] and a page
                // [b, c], the result is [a, b, c].
                val merged = if (appending) {
                    current.items + page.items.filter { source.key(it) !in known }
                } else {
                    page.items
                }
                FeedState(
                    items = merged,
                    nextBefore = page.nextBefore,
                    remaining = page.remaining,
                )
            }
        }
        result.onFailure { cause ->
            val error = ApiError.wrap(cause)
            // On failure the current items are kept, and only the loading flags and error change.
            mutableState.update { it.copy(loading = false, loadingMore = false, error = error) }
            runtime.logger.warning("search_failed", mapOf("reason" to error.logReason))
        }
    }

    companion object {
        val DEBOUNCE: Duration = 300.toDuration(DurationUnit.MILLISECONDS)
    }
}
