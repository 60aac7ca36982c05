package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiLiveRequest

/** Sends one live data request and returns its outcome. */
fun interface UiLiveRunner {
    /**
     * Bound to one room, owner and language by [UiLiveRoutes.runner].
     */
    suspend fun send(request: UiLiveRequest): UiLiveOutcome
}
