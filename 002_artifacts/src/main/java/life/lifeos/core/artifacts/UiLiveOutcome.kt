package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiLiveResult

/** The result of one live fetch. */
sealed interface UiLiveOutcome {
    /**
     * The fetch returned this result.
     */
    data class Answered(val result: UiLiveResult) : UiLiveOutcome
    /** The fetch was refused by rate limiting. */
    data object RateLimited : UiLiveOutcome
    /** The fetch failed. */
    data object Failed : UiLiveOutcome
}
