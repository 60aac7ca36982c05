package life.lifeos.feature.roomdetails.model

import life.lifeos.core.network.ApiError

/** Outcome of a restart request. */
sealed interface RestartOutcome {
    /** The restart went through. */
    data object Done : RestartOutcome

    /** The request was refused. */
    data class Refused(val failure: ApiError) : RestartOutcome

    /** The restart was not available. */
    data object Unavailable : RestartOutcome
}
