@file:JvmName("ReadTrackerKt")

package life.lifeos.feature.conversation.model

import kotlin.Result
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.StaleRead

private const val STALE_WINDOW: String = "unknown_message"

/**
 * Maps a completed read report to a `Result<Unit>` and logs failures. Success
 * is forwarded as [Unit]; a failure's [ApiError] ([apiError]) with the code
 * `unknown_message` becomes [StaleRead] (logged as info), any other failure is
 * logged as a warning and passed on.
 */
internal fun Result<Any?>.readReport(
    roomId: String,
    logger: Logger,
): Result<Unit> {
    // The `!!` always holds here, because a failed [Result] always carries an exception.
    val delivered: Result<Unit> = if (isSuccess) Result.success(Unit) else Result.failure(exceptionOrNull()!!)
    // Success returns here, before any logging.
    val failure = delivered.exceptionOrNull() ?: return delivered
    return runCatching {
        val error = failure.apiError
        if (error.code == STALE_WINDOW) {
            logger.info("mark_read_stale", mapOf("room" to roomId))
            // Thrown inside [runCatching], so it becomes the returned failure in place of the
            // original one.
            throw StaleRead(error)
        }
        logger.warning("mark_read_failed", mapOf("room" to roomId, "reason" to error.logReason))
        // Other failures are rethrown as they came, so the caller sees the original exception.
        throw failure
    }
}
