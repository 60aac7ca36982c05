package life.lifeos.core.featurekit.screens

import life.lifeos.core.network.ApiError

/** What a refresh did to the displayed state. */
sealed interface RefreshOutcome {
    /** The fetch succeeded and the state holds what it returned. */
    data object Refreshed : RefreshOutcome

    /** The fetch failed with [error]. */
    data class Failed(val error: ApiError) : RefreshOutcome

    /** A newer reload or write overtook this one: nothing to tell. */
    data object Superseded : RefreshOutcome
}
