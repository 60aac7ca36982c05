/*
 * Holds the server's feature set in state flows that callers read through has or collect. refresh
 * replaces the set on success and forget clears it. refreshIfStale uses a monotonic mark of the
 * last success to skip fetching for ten minutes after it.
 */
package life.lifeos.core.network

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.minutes
import kotlin.time.TimeSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.Capabilities
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.observability.Logger

/**
 * The features the server reports (`GET /capabilities`). Empty until the first answer, which
 * [fromServer] marks; a failed fetch keeps the last known set and is only logged.
 */
class ServerFeatures(private val api: ApiClient, private val logger: Logger) {
    private val known = MutableStateFlow<Set<ServerFeature>>(emptySet())
    private val answered = MutableStateFlow(false)
    /**
     * Monotonic, so changes to the wall clock can't make the set look fresh or stale. Null means
     * no successful fetch since start or since forget.
     */
    @Volatile
    private var fetched: TimeSource.Monotonic.ValueTimeMark? = null

    val features: StateFlow<Set<ServerFeature>> = known.asStateFlow()

    /** Whether [features] holds a server answer rather than the empty start. */
    val fromServer: StateFlow<Boolean> = answered.asStateFlow()

    fun has(feature: ServerFeature): Boolean = feature in known.value

    suspend fun refresh() {
        try {
            val answer = api.send(Endpoint.get<Capabilities>("/capabilities"))
            known.value = answer.features.map(ServerFeature::of).toSet()
            answered.value = true
            // Only a success moves the mark, so after a failed fetch the next refreshIfStale tries
            // again.
            fetched = TimeSource.Monotonic.markNow()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: ApiError) {
            logger.warning("server_features_unavailable", mapOf("reason" to failure.logReason))
        }
    }

    /** Drops what the server said (at sign-out), so the next account starts from nothing. */
    fun forget() {
        fetched = null
        answered.value = false
        known.value = emptySet()
    }

    /** Refreshes when never fetched or older than [maxAge]. */
    suspend fun refreshIfStale() {
        val at = fetched
        // Example: a last success 11 minutes ago triggers a refresh, while one 9 minutes ago does
        // nothing.
        if (at == null || at.elapsedNow() > maxAge) refresh()
    }

    private companion object {
        val maxAge = 10.minutes
    }
}
