package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TaskSourceProviderStateSerializer::class)
sealed interface TaskSourceProviderState {
    val raw: String

    /** The provider is configured and can be started. */
    data object Available : TaskSourceProviderState {
        override val raw: String = "available"
    }

    /** The provider is valid but this installation has not configured it yet. */
    data object Unconfigured : TaskSourceProviderState {
        override val raw: String = "unconfigured"
    }

    data object NotOffered : TaskSourceProviderState {
        override val raw: String = "not_offered"
    }

    /** The endpoint exists but the provider runtime currently cannot serve it. */
    data object RuntimeUnavailable : TaskSourceProviderState {
        override val raw: String = "runtime_unavailable"
    }

    data class Unknown(override val raw: String) : TaskSourceProviderState

    companion object {
        /**
         * A new state must be listed here, or of returns Unknown for it.
         */
        val known: List<TaskSourceProviderState> = listOf(
            Available,
            Unconfigured,
            NotOffered,
            RuntimeUnavailable,
        )

        /**
         * Unrecognised strings become Unknown holding the same raw, so the value is written back
         * unchanged.
         */
        fun of(raw: String): TaskSourceProviderState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
