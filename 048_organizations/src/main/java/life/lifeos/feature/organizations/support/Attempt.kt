package life.lifeos.feature.organizations.support

import life.lifeos.core.network.ApiError

/**
 * The outcome of a single unit of transport-facing work, as a value.
 */
sealed interface Attempt<out Value> {
    /** The work completed with [value]. */
    data class Done<out Value>(val value: Value) : Attempt<Value>

    /**
     * The work did not complete.
     *
     * A cancellation never ends up here; [attempt] rethrows it.
     */
    data class Refused(val failure: ApiError) : Attempt<Nothing>
}
