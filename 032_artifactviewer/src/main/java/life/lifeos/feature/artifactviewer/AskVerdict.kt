package life.lifeos.feature.artifactviewer

import life.lifeos.core.network.ApiError

/**
 * What happened when the ask box was pressed: accepted, queued and uncertain
 * sends all count as sent.
 */
sealed interface AskVerdict {
    /**
     * Carries no detail, so queued and accepted sends look alike.
     */
    data object Sent : AskVerdict

    /** Nothing was sent; [error] says why. */
    data class Kept(val error: ApiError) : AskVerdict
}
