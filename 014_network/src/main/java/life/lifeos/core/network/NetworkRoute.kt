/*
 * Tracks which origin a contour should use and publishes it through a state flow. A contour with
 * no regional host is fixed to its own origin; any other contour gets its origin from
 * NetworkOriginSelector in a background async flight, and the accepted origin is stored in route
 * memory. The mutex guards generation, pending and standing, and every write to them happens under
 * it. Invalidation increments the generation and cancels the pending flight, and results from an
 * older generation are discarded. prepare serves the standing origin at once and rechecks in the
 * background, or waits on a flight when nothing is standing.
 */
package life.lifeos.core.network

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.observability.Logger

class NetworkRoute internal constructor(
    private val contour: Contour,
    private val selector: NetworkOriginSelector,
    private val runtime: NetworkRouteRuntime,
) {

    /**
     * A non-null initial marks the route as fixed, and prepare, revalidate and connectionFailed
     * then return early.
     */
    private val initial: NetworkSelection? = if (contour.regionalHost == null) {
        NetworkSelection(origin = contour.origin, country = null, fallback = false)
    } else {
        null
    }
    private val memory = RouteMemoryKeeper(runtime.device.memory, contour.hosts, runtime.logger)
    /**
     * Route memory is read only for regional contours; a fixed route never uses it.
     */
    private val remembered: NetworkSelection? = if (initial == null) memory.recall() else null
    private val mutableState = MutableStateFlow(
        NetworkRouteState(
            selection = initial ?: remembered,
            // Contours without a regional host are fixed from the start;
            // regional ones stay checking until an origin has been chosen.
            checking = initial == null,
        ),
    )
    private val mutex = Mutex()
    /**
     * Each flight records the generation it was launched under, and its selection is accepted only
     * while that value is still current.
     */
    private var generation = 0L

    private class Flight(
        val generation: Long,
        val result: Deferred<Result<NetworkSelection>>,
    )

    private var pending: Flight? = null
    /**
     * The last accepted selection, which prepare returns without waiting; it starts as the
     * remembered entry and is cleared by invalidation.
     */
    private var standing = remembered
    val state: StateFlow<NetworkRouteState> = mutableState.asStateFlow()

    constructor(contour: Contour, probe: OriginProbe, logger: Logger) : this(
        contour = contour,
        selector = NetworkOriginSelector(probe),
        runtime = NetworkRouteRuntime(logger),
    )

    internal constructor(contour: Contour, probe: OriginProbe, runtime: NetworkRouteRuntime) : this(
        contour = contour,
        selector = NetworkOriginSelector(probe),
        runtime = runtime,
    )

    /**
     * Only one route may attach to a regional contour; a second construction fails the check.
     */
    init {
        if (contour.regionalHost != null) {
            check(contour.networkRoute == null) { "network_route_already_attached" }
            contour.networkRoute = this
        }

        // Apply the remembered entry immediately; prepare() still starts
        // a check that it is usable.
        remembered?.let { contour.select(it.origin) }
    }

    suspend fun prepare(): NetworkSelection {
        initial?.let { return it }

        while (true) {
            val flight = mutex.withLock {
                // While an origin is standing, a recheck starts only when none is pending and the
                // last check did not fail, so a failed state does not start a new flight on every
                // call.
                standing?.let { usable ->
                    if (pending == null && !mutableState.value.failed) {
                        launch()
                    }
                    return usable
                }
                // Callers arriving with no standing origin share the pending flight instead of
                // starting their own.
                pending ?: launch()
            }
            val result = try {
                flight.result.await()
            } catch (cancel: CancellationException) {
                // A flight cancelled by invalidation is not this caller's cancellation.
                currentCoroutineContext().ensureActive()
                val replaced = mutex.withLock { flight.generation != generation }
                if (!replaced) throw cancel
                continue
            }
            val acceptedCurrentGeneration = mutex.withLock {
                if (flight.generation != generation) return@withLock false
                // Clearing a failed flight lets the next prepare launch a fresh check.
                if (result.isFailure && pending === flight) pending = null
                true
            }
            if (!acceptedCurrentGeneration) {
                // Never return a result chosen under an invalidated generation.
                continue
            }
            // A failure rethrows the ApiError that choose raised.
            return result.getOrThrow()
        }
    }

    /**
     * Callers must hold the mutex. The flight runs in runtime.scope so it outlives the caller, and
     * only ApiError becomes a failed Result; other exceptions surface from await.
     */
    private fun launch(): Flight {
        val expected = generation
        mutableState.value = mutableState.value.copy(checking = true)
        return Flight(
            generation = expected,
            result = runtime.scope.async {
                try {
                    Result.success(choose(expected))
                } catch (error: ApiError) {
                    Result.failure(error)
                }
            },
        ).also { flight -> pending = flight }
    }

    suspend fun revalidate() {
        if (initial != null) return
        var shouldPrepare = false
        mutex.withLock {
            // A running flight is already doing the recheck, so a second one is not started.
            if (pending?.result?.isActive == true) return
            if (standing == null) {
                shouldPrepare = true
            } else {
                // Re-check in the background while the standing origin
                // keeps serving until a replacement is chosen.
                launch()
            }
        }
        if (shouldPrepare) prepare()
    }

    suspend fun invalidate() {
        mutex.withLock { invalidateLocked() }
    }

    internal fun connectionFailed(origin: String) {
        if (initial != null) return
        // The work runs in runtime.scope, so this non-suspending call returns before any
        // invalidation happens.
        runtime.scope.launch {
            val newGeneration = mutex.withLock {
                val state = mutableState.value
                // The report is acted on only when the last flight has completed, no check or
                // failure is showing, and the failed origin is the one shown; this ignores reports
                // about an earlier origin or reports made during a check.
                val settled = pending?.result?.isCompleted == true &&
                    !state.checking &&
                    !state.failed
                if (!settled || state.selection?.origin != origin) return@launch
                // This reads the generation before the increment, so the log line carries the
                // invalidated value: at generation 3 it logs 3 and the route moves to 4.
                val next = generation
                invalidateLocked()
                next
            }
            runtime.logger.info(
                "network_entry_unreachable",
                mapOf("origin" to origin, "generation" to newGeneration.toString()),
            )
            try {
                prepare()
            } catch (error: ApiError) {
                runtime.logger.warning(
                    "network_entry_reselect_failed",
                    mapOf(
                        "origin" to origin,
                        "reason" to error.logReason,
                    ),
                )
            }
        }
    }

    /**
     * Callers must hold the mutex. The previous selection stays visible while the new check runs.
     */
    private fun invalidateLocked() {
        generation += 1
        pending?.result?.cancel()
        pending = null
        standing = null
        runtime.device.connections.reset()
        mutableState.value = NetworkRouteState(
            selection = mutableState.value.selection,
            checking = initial == null,
            generation = generation,
        )
    }

    suspend fun refresh(): NetworkSelection {
        invalidate()
        return prepare()
    }

    private suspend fun choose(expected: Long): NetworkSelection {
        try {
            // The selector may report a restricted origin before it finishes. That origin is
            // applied only if the generation is unchanged and it differs from the contour's
            // current origin.
            val selection = selector.select(contour) { restricted ->
                mutex.withLock {
                    if (generation == expected && contour.origin != restricted.origin) {
                        move(restricted)
                        // Publish the restricted origin only when a selection is
                        // already shown; the check keeps running.
                        if (mutableState.value.selection != null) {
                            mutableState.value = NetworkRouteState(
                                selection = restricted,
                                checking = true,
                                generation = expected,
                            )
                        }
                        runtime.logger.info(
                            "network_origin_restricted",
                            mapOf(
                                "origin" to restricted.origin,
                                "country" to (restricted.country ?: "unknown"),
                                "generation" to expected.toString(),
                            ),
                        )
                    }
                }
            }
            // A result from an invalidated generation is still returned but is not applied;
            // prepare then discards it.
            val accepted = mutex.withLock {
                if (generation == expected) {
                    move(selection)
                    standing = selection
                    mutableState.value = NetworkRouteState(
                        selection = selection,
                        generation = expected,
                    )
                    runtime.logger.info(
                        "network_origin_selected",
                        mapOf(
                            "origin" to selection.origin,
                            "country" to (selection.country ?: "unknown"),
                            "fallback" to selection.fallback.toString(),
                            "generation" to expected.toString(),
                        ),
                    )
                }
                generation == expected
            }
            // Memory is written outside the lock, and only for accepted selections.
            if (accepted) memory.keep(selection.origin)
            return selection
        } catch (error: ApiError) {
            mutex.withLock {
                if (generation == expected) {
                    // Clearing pending and setting failed stops prepare from starting rechecks
                    // until an invalidation resets the state.
                    pending = null
                    mutableState.value = NetworkRouteState(
                        selection = mutableState.value.selection,
                        failed = true,
                        generation = expected,
                    )
                    runtime.logger.warning(
                        "network_origins_unavailable",
                        mapOf("reason" to error.logReason),
                    )
                }
            }
            throw error
        }
    }

    /**
     * The first choice, made with nothing standing, only sets the contour's origin; choose assigns
     * standing afterwards. Later moves update standing and drop connections only when the origin
     * changes, for example from origin A to origin B, but not from A to A.
     */
    private fun move(selection: NetworkSelection) {
        val previous = standing
        contour.select(selection.origin)
        if (previous == null) return
        standing = selection
        if (previous.origin != selection.origin) runtime.device.connections.drop()
    }
}
