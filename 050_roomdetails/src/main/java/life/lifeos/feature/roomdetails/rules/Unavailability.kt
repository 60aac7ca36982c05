package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.network.ApiError

/**
 * Why room details has nothing to show.
 */
sealed interface Unavailability {
    /**
     * Keeps the ApiError behind the refusal; the other cases carry no data.
     */
    data class Refused(val error: ApiError) : Unavailability
    data object Waiting : Unavailability

    /**
     * The viewer is no longer a member of the room.
     */
    data object Member : Unavailability
}
