package life.lifeos.core.artifacts

import life.lifeos.core.sync.UiLiveOwner

/** Builds the [UiLiveRunner] for a room and owner. */
fun interface UiLiveRoutes {
    /**
     * Called only when a fresh session is built; a reused session keeps its runner.
     */
    fun runner(roomId: String, owner: UiLiveOwner, language: String): UiLiveRunner
}
