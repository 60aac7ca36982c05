@file:JvmName("AttemptKt")

package life.lifeos.feature.organizations.support

import java.util.concurrent.CancellationException

import life.lifeos.core.network.ApiError

/**
 * Runs [work] and returns what happened.
 *
 * Cancellation is rethrown; any other exception is wrapped as an [ApiError]
 * in an [Attempt.Refused].
 */
inline fun <Value> attempt(work: () -> Value): Attempt<Value> = try {
    Attempt.Done(work())
} catch (cancelled: CancellationException) {
    // CancellationException is itself an Exception, so this catch must come first or the catch-all
    // would swallow cancellation.
    throw cancelled
} catch (error: Exception) {
    Attempt.Refused(ApiError.wrap(error))
}
