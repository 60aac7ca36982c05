/*
 * Keeps route-dependent effects in step with a NetworkRoute's state. watch() reacts to each
 * published state, while prepare(), available() and resumed() drive the route directly, logging
 * route ApiErrors as warnings instead of throwing them. apply() alone fires effects, checking the
 * route against the origin and generation it last applied, under a mutex.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.NetworkRoute
import life.lifeos.core.network.NetworkRouteState
import life.lifeos.core.observability.Logger

class NetworkLifecycle(
    private val route: NetworkRoute,
    private val effects: RouteEffects,
    private val logger: Logger,
) : NetworkTarget {
    private val mutex = Mutex()
    private var appliedOrigin = route.state.value.selection?.origin
    /**
     * A generation is recorded only together with a selection; with no selection, both start null.
     */
    private var appliedGeneration = route.state.value.selection?.let { route.state.value.generation }

    val routeFailed: Boolean get() = route.state.value.failed

    fun watch(scope: CoroutineScope) {
        scope.launch {
            route.state.collect { state: NetworkRouteState ->
                if (state.selection != null) {
                    try {
                        // Catching here keeps a failing apply() from ending the collector.
                        apply()
                    } catch (failure: ApiError) {
                        logger.warning("network_route_unavailable", mapOf("reason" to failure.logReason))
                    }
                }
            }
        }
    }

    suspend fun prepare() {
        try {
            route.prepare()
            apply()
        } catch (failure: ApiError) {
            logger.warning("network_route_unavailable", mapOf("reason" to failure.logReason))
        }
    }

    override suspend fun available() {
        route.invalidate()
        prepare()
    }

    suspend fun resumed() {
        try { route.revalidate() } catch (failure: ApiError) { logger.warning("network_route_unavailable", mapOf("reason" to failure.logReason)) }
    }

    override fun lost() = effects.lost()

    // Runs route effects only when the selected origin or the route generation actually changed.
    suspend fun apply() = mutex.withLock {
        val state = route.state.value
        val selected = state.selection ?: return@withLock
        val previous = appliedOrigin
        // An origin switch counts as changed only once some origin has been applied. A change
        // overrides the checking, failed and same-generation exits.
        val changed = previous != null && previous != selected.origin
        if ((state.checking || state.failed) && !changed) return@withLock
        val generation = state.generation
        if (appliedGeneration == generation && !changed) return@withLock
        appliedOrigin = selected.origin
        appliedGeneration = generation
        // The first application only records values. Example: applied origin A at generation 3;
        // selection B fires changed(); A at generation 4, not checking, fires available().
        if (previous != null) if (changed) effects.changed() else effects.available()
    }
}
