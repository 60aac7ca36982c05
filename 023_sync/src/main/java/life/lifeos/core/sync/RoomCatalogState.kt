package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.network.ApiError

/**
 * The room catalogue as one immutable render snapshot: the loaded rooms, the
 * loading phase and whether more pages remain.
 */
data class RoomCatalogState(
    val rooms: List<RoomEntry> = emptyList(),
    val phase: RoomCatalog.Phase = RoomCatalog.Phase.Loading,
    val hasMore: Boolean = false,
    /** Last sync failure, if any. */
    val lastSyncError: ApiError? = null,
    /** Whether a next page is being fetched. */
    val isLoadingMore: Boolean = false,
)
