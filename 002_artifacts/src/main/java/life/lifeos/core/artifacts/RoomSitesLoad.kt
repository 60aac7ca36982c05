/*
 * One room's sites load state: loading, a ready snapshot, or a failed API error.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.network.ApiError

sealed interface RoomSitesLoad {

    data object Loading : RoomSitesLoad

    data class Ready(val snapshot: RoomSitesSnapshot) : RoomSitesLoad

    data class Failed(val error: ApiError) : RoomSitesLoad
}
