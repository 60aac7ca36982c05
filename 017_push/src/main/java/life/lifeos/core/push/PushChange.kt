package life.lifeos.core.push

import life.lifeos.core.network.ApiError

/** What a preference change came to. */
sealed interface PushChange {
    /** The change was recorded. */
    data object Applied : PushChange

    /**
     * Not recorded; [failure] holds the error that stopped it.
     */
    data class Refused(val failure: ApiError) : PushChange
}
