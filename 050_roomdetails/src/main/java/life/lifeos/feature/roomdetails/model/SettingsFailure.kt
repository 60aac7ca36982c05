package life.lifeos.feature.roomdetails.model

import life.lifeos.core.network.ApiError

/** How a settings failure is presented, derived from an [ApiError]. */
sealed interface SettingsFailure {
    /** The refusal whose code is [AVATAR_CHANGED]. */
    data class Stale(val error: ApiError) : SettingsFailure

    /** A failure the API marks as one that may offer a retry. */
    data class Retry(val error: ApiError) : SettingsFailure

    /** Any other failure. */
    data class Refused(val error: ApiError) : SettingsFailure

    /** The chosen photo is not acceptable; carries no [ApiError]. */
    data object InvalidPhoto : SettingsFailure

    companion object {
        /** The error code mapped to [Stale]. */
        const val AVATAR_CHANGED = "avatar_changed"

        /**
         * Order matters: an avatar_changed error maps to Stale even when it also may offer a
         * retry; only other errors are split by mayOfferRetry.
         */
        fun of(error: ApiError): SettingsFailure = when {
            error.code == AVATAR_CHANGED -> Stale(error)
            error.mayOfferRetry -> Retry(error)
            else -> Refused(error)
        }
    }
}
