package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Lifecycle state for a run.
 * Open enum: unknown server values are preserved in [Unknown], not thrown.
 */
@Serializable(with = ExecutionStatusSerializer::class)
sealed interface ExecutionStatus {
    /**
     * The exact wire string; of() matches against it, so changing a value changes what decodes.
     */
    val raw: String

    data object Queued : ExecutionStatus { override val raw = "queued" }
    data object Dispatching : ExecutionStatus { override val raw = "dispatching" }
    data object Running : ExecutionStatus { override val raw = "running" }
    data object Stopping : ExecutionStatus { override val raw = "stopping" }
    data object Completed : ExecutionStatus { override val raw = "completed" }
    data object Failed : ExecutionStatus { override val raw = "failed" }
    data object Cancelled : ExecutionStatus { override val raw = "cancelled" }
    data object Uncertain : ExecutionStatus { override val raw = "uncertain" }

    /** Open enum: an unrecognized server value is preserved, not thrown. */
    data class Unknown(override val raw: String) : ExecutionStatus

    companion object {
        /**
         * A new status object must also be added here, or its string decodes as Unknown.
         */
        val known: List<ExecutionStatus> =
            listOf(Queued, Dispatching, Running, Stopping, Completed, Failed, Cancelled, Uncertain)

        /**
         * Case-sensitive exact match: "Running" yields Unknown("Running"). The result's raw always
         * equals the input.
         */
        fun of(raw: String): ExecutionStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
