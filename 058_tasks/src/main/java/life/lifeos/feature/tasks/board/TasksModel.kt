/*
 * Holds the task board's state and runs every fetch behind it: searching, lane choice, structured
 * filters, paging, refresh and dismissal. Each of these ends in read, which asks BoardReader for
 * the visible lanes and publishes the pages through a single StateFlow. A generation counter lets
 * only the newest read write its result or failure, so slow older answers are dropped. start
 * restores saved pages from BoardShelf, then refreshes, then attaches hint-driven refreshes; stop
 * detaches them, and close cancels the whole scope.
 */
package life.lifeos.feature.tasks.board

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ExecutionBoardCard
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TaskRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.LatestRequest
import life.lifeos.core.sync.alerts.AlertCenter
import life.lifeos.feature.tasks.HintRefresh
import life.lifeos.feature.tasks.TaskScope
import life.lifeos.feature.tasks.TasksServices
import life.lifeos.feature.tasks.rules.BoardCriteria
import life.lifeos.feature.tasks.rules.BoardSearch
import life.lifeos.feature.tasks.rules.LaneCount
import life.lifeos.feature.tasks.rules.LanePage
import life.lifeos.feature.tasks.rules.LanePages
import life.lifeos.feature.tasks.rules.TaskFilters
import life.lifeos.feature.tasks.rules.TaskLane
import life.lifeos.feature.tasks.rules.TaskLaneGroup

/** Reads, searches, paginates, refreshes, and opens the task board. */
class TasksModel(
    private val services: TasksServices,
    private val scope: CoroutineScope,
) {
    /**
     * Immutable snapshot published by state; the properties in its body are computed from the
     * constructor fields on every access.
     */
    data class State(
        val phase: Phase = Phase.Loading,
        val pages: Map<TaskLane, LanePage> = emptyMap(),
        val filter: TaskLane? = null,
        val filters: TaskFilters = TaskFilters(),
        val query: String = "",
        val term: String = "",
        val searching: Boolean = false,
        val refreshFailure: ApiError? = null,
        val view: TasksView = TasksView.All,
    ) {
        /**
         * A chosen lane narrows the board to that one lane; with no choice, every TaskLane entry
         * is shown.
         */
        val visibleLanes: List<TaskLane> get() = filter?.let { listOf(it) } ?: TaskLane.entries
        /**
         * A visible lane with no page yet gets an empty LanePage, so lanes always has one group
         * per visible lane.
         */
        val lanes: List<TaskLaneGroup> get() = visibleLanes.map { TaskLaneGroup(it, pages[it] ?: LanePage()) }
        val isEmpty: Boolean get() = lanes.all { it.cards.isEmpty() }
        /**
         * Sums the lane counts and reports more when any lane has more; counts of 3 (no more) and
         * 5 (more) give LaneCount(8, true).
         */
        val total: LaneCount get() = lanes.map { it.count }.let { counts -> LaneCount(counts.sumOf { it.value }, counts.any { it.more }) }
        /**
         * The lane choice counts as one applied filter, so two structured filters plus a chosen
         * lane give 3.
         */
        val appliedCount: Int get() = filters.applied + (if (filter == null) 0 else 1)
        /**
         * Contributed view details are exposed only while no search term is in effect.
         */
        val contributed: TasksView.Contributed? get() = (view as? TasksView.Contributed).takeIf { term.isEmpty() }
    }

    /**
     * Loading and Failed describe a board with no usable pages; once Ready, later failures go to
     * refreshFailure instead.
     */
    sealed interface Phase {
        data object Loading : Phase
        data object Ready : Phase
        data class Failed(val error: ApiError) : Phase
    }

    private val mutableState = MutableStateFlow(State())
    private val hints = HintRefresh(services.hub, services.sleeper, services.reporter.logger, "tasks-board")
    private val reader = BoardReader(services.api)
    private val board = BoardShelf(services.screens)
    private val searchRequest = LatestRequest(scope, BoardSearch.DELAY, services.sleeper)
    /**
     * Bumped by every read; loadMore and read compare against their own snapshot to tell whether a
     * newer read has started.
     */
    private var generation = 0
    /**
     * Search term that the next read will use; find sets it before reading.
     */
    private var term = ""
    /**
     * Last term handed to searchRequest, kept so an unchanged term sends no new request.
     */
    private var requested = ""
    /**
     * Guards start so the view-focus collector is launched only once per model.
     */
    private var viewRequests: Job? = null

    val state: StateFlow<State> = mutableState.asStateFlow()

    /** The views offered on the board, resolved once. */
    val offeredViews: List<TasksView> by lazy { TasksView.offered(services.views) }
    val alerts: AlertCenter get() = services.alerts

    /**
     * The text field shows the limited query at once, while fetching depends only on the derived
     * term.
     */
    fun search(query: String) {
        val text = BoardSearch.limited(query)
        mutableState.update { it.copy(query = text) }
        val next = BoardSearch.term(text)
        if (next == requested) return
        requested = next
        // Passes whether the term is non-empty together with the find action to LatestRequest.
        searchRequest.run(next.isNotEmpty(), { find(next) }) { }
    }

    /**
     * Unchanged choices return before any state change or fetch.
     */
    suspend fun choose(filter: TaskLane?) {
        if (filter == state.value.filter) return
        mutableState.update { current ->
            val pages = current.pages
            val lanes = filter?.let(::listOf) ?: TaskLane.entries
            // Pages are kept only when the board is Ready and already holds every lane that will
            // be visible; narrowing from all lanes to one keeps them, while widening from one lane
            // to all drops them and shows Loading.
            val kept = pages.takeIf { current.phase == Phase.Ready && it.keys.containsAll(lanes) }
            current.copy(phase = if (kept == null) Phase.Loading else Phase.Ready, pages = kept ?: emptyMap(), filter = filter, refreshFailure = null)
        }
        read(depths = emptyMap())
    }

    /** Applies structured filters and refetches the visible lanes from their first page. */
    suspend fun apply(filters: TaskFilters) {
        if (filters == state.value.filters) return
        mutableState.update { it.copy(phase = Phase.Loading, pages = emptyMap(), filters = filters, refreshFailure = null) }
        read(depths = emptyMap())
    }

    /** Clears the structured filters and the lane choice. No-op while both are already clear. */
    suspend fun reset() {
        // A lane choice alone makes appliedCount 1, so reset also clears it.
        if (state.value.appliedCount == 0) return
        mutableState.update {
            it.copy(
                phase = Phase.Loading, pages = emptyMap(), filter = null,
                filters = TaskFilters(), refreshFailure = null,
            )
        }
        read(depths = emptyMap())
    }

    fun show(view: TasksView) {
        mutableState.update { it.copy(view = view) }
    }

    suspend fun start() {
        // The collector runs in scope, so only close ends it.
        if (viewRequests == null) viewRequests = scope.launch { services.viewFocus.requests.collect(::want) }
        // Saved pages are shown before the network refresh that replaces them.
        restore()
        refresh()
        // Hints are attached after the first refresh, and each hint triggers another refresh.
        hints.attach { refresh() }
    }

    suspend fun stop() {
        hints.detach()
    }

    fun close() = scope.cancel()

    /**
     * Refetches the visible lanes from their first page, dropping any depth loaded through
     * loadMore.
     */
    suspend fun reload() {
        read(depths = emptyMap())
    }

    suspend fun refresh() {
        // Each loaded lane's current depth is passed on, so a refresh fetches as far as the user
        // had paged.
        val depths = state.value.pages.mapValues { LanePages.depth(it.value) }
        read(depths)
    }

    /**
     * Returns early when the lane has no page, no further cursor, or a fetch already running.
     */
    suspend fun loadMore(lane: TaskLane) {
        val current = state.value
        val page = current.pages[lane] ?: return
        val nextBefore = page.nextBefore ?: return
        if (page.loadingMore) return
        // A read started after this point replaces the pages, so the appended result, the failure
        // toast and the flag reset are all skipped.
        val started = generation
        patch(lane) { it.copy(loadingMore = true) }
        try {
            // Uses the term and filters of the snapshot taken above, so the next page matches the
            // lanes already shown.
            val criteria = BoardCriteria(term = current.term, filters = current.filters)
            val next = reader.next(lane, criteria, nextBefore)
            if (started == generation) patch(lane) { it.appending(next) }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            if (started == generation) services.reporter.toast("tasks_more_failed", cause, mapOf("lane" to lane.rawValue))
        } finally {
            if (started == generation) patch(lane) { it.copy(loadingMore = false) }
        }
    }

    fun open(card: ExecutionBoardCard) {
        services.navigator?.show(TaskRoute(card.roomId, card.executionId), RoutePresentation.Side)
    }

    /**
     * Asks the server to dismiss the card's execution and then refreshes the board.
     * A failure is toasted and leaves the board as it is.
     */
    suspend fun dismiss(card: ExecutionBoardCard) {
        try {
            services.api.dismiss(TaskScope(card.roomId, card.executionId))
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            services.reporter.toast("task_dismiss_failed", cause, mapOf("room" to card.roomId, "execution" to card.executionId))
            return
        }
        refresh()
    }

    fun openChats() {
        services.navigator?.backToRoot()
    }

    /** Shows the offered view with [viewId]; unknown ids are logged and ignored. */
    internal fun want(viewId: String) {
        val view = offeredViews.firstOrNull { it.id == viewId }
        if (view == null) {
            services.reporter.logger.warning("tasks_view_unavailable", mapOf("view" to viewId))
            return
        }
        show(view)
    }

    /**
     * Sets the term before read, because read captures it when it starts.
     */
    private suspend fun find(next: String) {
        term = next
        mutableState.update { it.copy(searching = true) }
        read(depths = emptyMap())
    }

    private suspend fun read(depths: Map<TaskLane, Int>) {
        // Claims a new generation; any read or loadMore still running becomes stale.
        val started = ++generation
        val searched = term
        val criteria = BoardCriteria(term = searched, filters = state.value.filters)
        // The ticket is taken before fetching, so the pages are stored with the filter and
        // criteria they were read for.
        val ticket = board.ticket(state.value.filter, criteria)
        try {
            val pages = reader.read(state.value.visibleLanes, criteria, depths)
            // A newer read has begun, so this result is dropped and the state and shelf stay
            // untouched.
            if (started != generation) return
            mutableState.update { it.copy(phase = Phase.Ready, pages = pages, term = searched, searching = false, refreshFailure = null) }
            board.keep(pages, ticket)
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            if (started == generation) failed(cause)
        }
    }

    private suspend fun restore() {
        val pages = board.restore() ?: return
        // Applies only while still Loading, so pages already fetched are never replaced by saved
        // ones.
        mutableState.update { if (it.phase == Phase.Loading) it.copy(phase = Phase.Ready, pages = pages) else it }
    }

    private fun failed(error: Exception) {
        val failure = services.reporter.failed("tasks_load_failed", error)
        // Failures the reporter classes as cancellations leave the state as it is.
        if (failure.isCancellation) return
        mutableState.update { current ->
            val pages = current.pages.mapValues { it.value.copy(loadingMore = false) }
            val failed = current.copy(pages = pages, searching = false)
            // A board that was Ready keeps its pages and records refreshFailure; a board without
            // pages moves to Phase.Failed.
            if (current.phase == Phase.Ready) failed.copy(refreshFailure = failure) else failed.copy(phase = Phase.Failed(failure))
        }
    }

    private fun patch(lane: TaskLane, change: (LanePage) -> LanePage) {
        mutableState.update { current ->
            val page = current.pages[lane] ?: return@update current
            current.copy(pages = current.pages + (lane to change(page)))
        }
    }
}
