/*
 * Maps per-step state strings to singletons, and falls back to Unknown so that any server string
 * decodes and round-trips through raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Per-step state (`ExecutionStepState`). Open enum. */
@Serializable(with = ExecutionStepStateSerializer::class)
sealed interface ExecutionStepState {
    val raw: String

    data object Done : ExecutionStepState { override val raw = "done" }
    data object Active : ExecutionStepState { override val raw = "active" }
    data object Pending : ExecutionStepState { override val raw = "pending" }
    data object Cancelled : ExecutionStepState { override val raw = "cancelled" }

    /** Open enum: an unrecognized server value is preserved, not thrown. */
    data class Unknown(override val raw: String) : ExecutionStepState

    companion object {
        /**
         * A new singleton that is missing from this list decodes as Unknown.
         */
        val known: List<ExecutionStepState> = listOf(Done, Active, Pending, Cancelled)

        /**
         * Matching is exact and case-sensitive: "DONE" yields Unknown("DONE"), not Done.
         */
        fun of(raw: String): ExecutionStepState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
