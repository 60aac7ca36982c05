package life.lifeos.feature.administration.support

import life.lifeos.core.network.ApiError

/**
 * One protected step of an Administration feature operation: a call yields either its value or a
 * typed failure. Cancellation keeps propagating; any other exception becomes a refusal wrapped as
 * an [ApiError].
 */
sealed interface Attempt<out Value> {
    data class Done<out Value>(val value: Value) : Attempt<Value>
    /**
     * Refused carries Nothing, so a single Refused value fits an Attempt of any type.
     */
    data class Refused(val failure: ApiError) : Attempt<Nothing>
}
