/*
 * Sealed power state: Awake, Sleeping, or Unknown keeping any other raw string; serialization goes
 * through RuntimeScopePowerStateSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeScopePowerStateSerializer::class)
sealed interface RuntimeScopePowerState {
    val raw: String

    data object Awake : RuntimeScopePowerState {
        override val raw: String = "awake"
    }

    data object Sleeping : RuntimeScopePowerState {
        override val raw: String = "sleeping"
    }

    data class Unknown(override val raw: String) : RuntimeScopePowerState

    companion object {
        /**
         * States that of can return; any state left out here comes back as Unknown. Matching is
         * exact, so of("awake") gives Awake but of("Awake") gives Unknown.
         */
        val known: List<RuntimeScopePowerState> = listOf(Awake, Sleeping)

        /** Maps a raw value to a known state, or wraps it in [Unknown]. */
        fun of(raw: String): RuntimeScopePowerState =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
