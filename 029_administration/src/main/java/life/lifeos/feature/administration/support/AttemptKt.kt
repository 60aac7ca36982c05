@file:JvmName("AttemptKt")

package life.lifeos.feature.administration.support

import java.util.concurrent.CancellationException
import life.lifeos.core.network.ApiError

/**
 * Turns a call that may fail into an explicit [Attempt] the caller must branch on. Cancellation is
 * rethrown; any other exception is wrapped as an [ApiError].
 */
internal inline fun <Value> attempt(work: () -> Value): Attempt<Value> =
    try {
        Attempt.Done(work())
    } catch (cancelled: CancellationException) {
        // This must stay before the Exception branch, which would otherwise turn cancellation into
        // a refusal.
        throw cancelled
    } catch (error: Exception) {
        Attempt.Refused(ApiError.wrap(error))
    }
