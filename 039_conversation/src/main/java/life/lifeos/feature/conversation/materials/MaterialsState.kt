package life.lifeos.feature.conversation.materials

import life.lifeos.core.contracts.MaterialLibraryItem
import life.lifeos.core.contracts.MaterialLibraryPage
import life.lifeos.core.contracts.RoomMaterial
import life.lifeos.core.contracts.RoomMaterials
import life.lifeos.core.network.ApiError

/**
 * Pure state for the Materials surface: the Built list of room materials and
 * the paged Library with its cursor. Keeping the transitions pure lets every
 * edge be tested without coroutines.
 */
data class MaterialsState(
    val phase: Phase = Phase.Loading,
    val materials: List<RoomMaterial> = emptyList(),
    val truncated: Boolean = false,
    /** Failure of a refresh while content is already loaded. */
    val refreshFailure: ApiError? = null,
    /** Items of the loaded Library pages. */
    val libraryItems: List<MaterialLibraryItem> = emptyList(),
    /** Cursor of the next Library page; `null` means no further Library page. */
    val nextCursor: String? = null,
    /** True while a further Library page is being requested. */
    val loadingMore: Boolean = false,
) {
    sealed interface Phase {
        data object Loading : Phase
        /** Content is loaded, possibly empty. */
        data object Ready : Phase
        /** Loading failed before any content was loaded. */
        data class Failed(val error: ApiError) : Phase
    }

    /** A new request: a failed phase goes back to loading and a refresh failure is cleared. */
    fun requested(): MaterialsState =
        copy(
            phase = if (phase is Phase.Failed) Phase.Loading else phase,
            refreshFailure = null,
        )

    /**
     * Builds a fresh state, so Library items and cursor are dropped. The sort is stable: equal
     * createdAt keeps page order.
     */
    fun loaded(page: RoomMaterials): MaterialsState =
        // Newest first. Ready even when empty: emptiness is not failure.
        MaterialsState(
            phase = Phase.Ready,
            materials = page.materials.sortedByDescending { it.createdAt },
            truncated = !page.complete,
        )

    /** A request for the next Library page; clears any refresh failure. */
    fun requestedMore(): MaterialsState =
        copy(refreshFailure = null, loadingMore = true)

    /**
     * Replaces the Library content with [page], or appends [page] to the
     * current items when [append] is set. Items are de-duplicated by material id.
     */
    fun loadedLibrary(page: MaterialLibraryPage, append: Boolean = false): MaterialsState {
        // distinctBy keeps the first occurrence, so an already loaded item wins over its duplicate
        // in the appended page: loaded [a, b] plus page [b, c] gives [a, b, c].
        val items = (if (append) libraryItems + page.items else page.items).distinctBy { it.material.id }
        // A fresh state resets loadingMore, refreshFailure and truncated, and mirrors the items
        // into materials.
        return MaterialsState(
            phase = Phase.Ready,
            materials = items.map(MaterialLibraryItem::material),
            libraryItems = items,
            nextCursor = page.nextCursor,
        )
    }

    /** A failure after content is loaded keeps that content and records the failure beside it. */
    fun failed(error: ApiError): MaterialsState =
        if (phase == Phase.Ready)
            /**
             * Phase and loaded content stay as they are, so the surface does not fall back to an
             * error screen.
             */
            copy(refreshFailure = error, loadingMore = false)
        else copy(phase = Phase.Failed(error), loadingMore = false)
}
