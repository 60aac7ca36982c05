package life.lifeos.core.artifacts

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.UiLiveRequest
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.UiLiveOwner
import life.lifeos.core.sync.uiLive

/**
 * The production [UiLiveRoutes] backed by [MessengerApi]. An [ApiError] collapses to one of
 * two outcomes: rate limited (the `ui_live_rate_limited` code or an HTTP 429
 * [ApiError.UnexpectedStatus]) or failed. Both are logged as warnings.
 */
class MessengerUiLiveRoutes(private val api: MessengerApi, private val logger: Logger) : UiLiveRoutes {
    override fun runner(roomId: String, owner: UiLiveOwner, language: String): UiLiveRunner = object : UiLiveRunner {
        // Only ApiError maps to an outcome; any other exception reaches the caller.
        override suspend fun send(request: UiLiveRequest): UiLiveOutcome = try {
            val result = api.uiLive(roomId, owner, request, language)
            UiLiveOutcome.Answered(result)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a Failed outcome.
            throw e
        } catch (e: ApiError) {
            // Either signal is enough: a 429 UnexpectedStatus counts as rate limited even without
            // the code.
            val limited = e.code == "ui_live_rate_limited" || (e as? ApiError.UnexpectedStatus)?.status == 429
            if (limited) UiLiveOutcome.RateLimited.also { logger.warning("ui_live_rate_limited", mapOf("room" to roomId)) }
            else UiLiveOutcome.Failed.also { logger.warning("ui_live_failed", mapOf("room" to roomId, "reason" to e.logReason)) }
        }
    }
}
