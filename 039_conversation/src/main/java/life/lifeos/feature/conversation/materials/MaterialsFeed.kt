/*
 * Loads the materials shown for one room, or for the whole library when no room id is given, and
 * publishes the chosen filter, search query and load state as read-only flows. Every load or page
 * request captures the revision counter, and later loads and selection changes bump it, so late
 * responses from earlier requests are dropped instead of overwriting newer state.
 */
package life.lifeos.feature.conversation.materials

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.MaterialLibraryFilter
import life.lifeos.core.contracts.RoomMaterial
import life.lifeos.core.featurekit.Notices
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.materialLibrary

class MaterialsFeed(
    private val api: MessengerApi,
    private val roomId: String?,
    private val notices: Notices,
) {
    private val mutableFilter = MutableStateFlow(MaterialsFilter.All)
    private val mutableQuery = MutableStateFlow("")
    private val mutableState = MutableStateFlow(MaterialsState())
    // Responses are only applied while the revision they were requested under is still current.
    private var revision = 0
    val filter: StateFlow<MaterialsFilter> = mutableFilter.asStateFlow()
    val query: StateFlow<String> = mutableQuery.asStateFlow()
    val state: StateFlow<MaterialsState> = mutableState.asStateFlow()
    /**
     * A null room id puts every path into library mode, where the query and filter are sent to the
     * API and each item carries its own room id.
     */
    val isLibrary: Boolean get() = roomId == null

    fun select(filter: MaterialsFilter) {
        if (filter == mutableFilter.value) return
        mutableFilter.value = filter
        selectionChanged()
    }

    fun search(query: String) {
        if (query == mutableQuery.value) return
        mutableQuery.value = query
        selectionChanged()
    }

    /**
     * In room mode the filter and query do not change the request, so the loaded list stays; in
     * library mode old results are cleared and pending responses invalidated. Nothing is fetched
     * here, so the caller must call load afterwards.
     */
    private fun selectionChanged() {
        if (!isLibrary) return
        revision++
        mutableState.value = MaterialsState()
    }

    suspend fun load() {
        // Pre-incrementing claims a fresh revision, so any earlier load or loadMore still running
        // finds its captured value stale and skips its update.
        val requestRevision = ++revision
        mutableState.update { it.requested() }
        try {
            val target = roomId
            if (target == null) {
                val page = api.materialLibrary(
                    query.value,
                    libraryFilter(),
                )
                if (revision == requestRevision) mutableState.update { state ->
                    state.loadedLibrary(page)
                }
            } else {
                val materials = api.materials(target)
                if (revision == requestRevision) mutableState.update { state ->
                    state.loaded(materials)
                }
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            notices.warn("materials_load_failed", cause)
            if (revision == requestRevision) mutableState.update { state ->
                state.failed(ApiError.wrap(cause))
            }
        }
    }

    suspend fun loadMore() {
        val cursor = state.value.nextCursor ?: return
        if (state.value.loadingMore) return
        // Read without bumping: a page extends the current results, and any later load or
        // selection change makes it stale.
        val requestRevision = revision
        mutableState.update { it.requestedMore() }
        try {
            val page = api.materialLibrary(
                query.value,
                libraryFilter(),
                cursor,
            )
            if (revision == requestRevision) mutableState.update { state ->
                state.loadedLibrary(page, append = true)
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            notices.warn("materials_page_failed", cause)
            if (revision == requestRevision) mutableState.update { state ->
                state.failed(ApiError.wrap(cause))
            }
        } finally {
            // Cleared only for the same revision, because otherwise a newer load or selection
            // change already owns the state.
            if (revision == requestRevision) mutableState.update {
                it.copy(loadingMore = false)
            }
        }
    }

    private fun libraryFilter(): MaterialLibraryFilter =
        when (filter.value) {
            MaterialsFilter.All -> MaterialLibraryFilter.All
            MaterialsFilter.Documents -> MaterialLibraryFilter.Documents
            MaterialsFilter.Media -> MaterialLibraryFilter.Media
            MaterialsFilter.Results -> MaterialLibraryFilter.Results
        }

    /**
     * In library mode the room comes from the loaded item with the same material id; a material
     * not in the loaded pages, e.g. after a reset, throws IllegalStateException.
     */
    fun roomFor(material: RoomMaterial): String {
        roomId?.let { return it }
        return state.value.libraryItems
            .firstOrNull { it.material.id == material.id }
            ?.roomId
            ?: error("material_room_missing")
    }
}
