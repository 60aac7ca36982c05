/*
 * Holds one room's topic list as a state flow that starts as Loading and becomes Loaded or Failed
 * after a fetch through the RoomDetailsModel it is given. Fetching goes through that model's read
 * helper, and opening or creating topics is handed back to the same model. The state flow is the
 * only mutable state.
 */
package life.lifeos.feature.roomdetails.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.contracts.RoomThreads
import life.lifeos.core.contracts.ThreadSummary
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.RoomDetailsSectionRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiError
import life.lifeos.feature.roomdetails.api.RoomTopicsApi

class RoomTopicsModel internal constructor(private val details: RoomDetailsModel) {
    val api = RoomTopicsApi(details.services.messenger, details.roomId)

    sealed interface State {
        data object Loading : State
        class Loaded(val threads: List<ThreadSummary>) : State
        class Failed(val error: ApiError) : State
    }

    private val mutableState = MutableStateFlow<State>(State.Loading)
    val state: StateFlow<State> = mutableState.asStateFlow()

    suspend fun load() {
        // When read yields null, load returns without calling accept, so the state stays whatever
        // the failure callback set.
        val page = details.read("room_topics_read_failed", { mutableState.value = State.Failed(it) }) { api.topics() } ?: return
        accept(page)
    }

    suspend fun retry() {
        // Because load never resets the state itself, retry shows Loading again before refetching.
        mutableState.value = State.Loading
        load()
    }

    /**
     * Any caller holding a page can replace the list this way, not only load.
     */
    fun accept(page: RoomThreads) {
        // Shown as fetched, without client-side reordering.
        mutableState.value = State.Loaded(page.threads)
    }

    /** Opens the thread by its root event's id. */
    fun openTopic(thread: ThreadSummary) {
        details.openTopic(thread.root.id)
    }

    /** Opens the new-topic section: as a sheet when [regular], otherwise pushed. */
    fun create(regular: Boolean) {
        details.open(RoomDetailsSection.NewTopic, if (regular) RoutePresentation.Sheet else RoutePresentation.Push)
    }

    companion object {
        const val ROLE = "room-topics"
        fun routeOf(roomId: String) = RoomDetailsSectionRoute(roomId, RoomDetailsSection.Topics)
    }
}
