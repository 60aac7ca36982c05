/*
 * Adds a suspending route-change notification to the network callbacks that NetworkWatch forwards.
 */
package life.lifeos.core.shell.session

interface RouteEffects : NetworkTarget {
    /**
     * Suspending, so it can only be called from a coroutine.
     */
    suspend fun changed()
}
