package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// State of an egress target check. Open string enum: values outside the known
// set are kept as Unknown with their raw wire text.
@Serializable(with = SshEgressTargetViewCheckStateSerializer::class)
sealed interface SshEgressTargetViewCheckState {
    val raw: String
    data object Absent : SshEgressTargetViewCheckState { // Wire: none
        override val raw = "none"
    }
    data object Queued : SshEgressTargetViewCheckState { // Wire: queued
        override val raw = "queued"
    }
    data object Running : SshEgressTargetViewCheckState { // Wire: running
        override val raw = "running"
    }
    data object Passed : SshEgressTargetViewCheckState { // Wire: passed
        override val raw = "passed"
    }
    data object Failed : SshEgressTargetViewCheckState { // Wire: failed
        override val raw = "failed"
    }
    /**
     * Unknown("failed") is not equal to Failed, so only values made by of compare reliably against
     * the known objects.
     */
    data class Unknown(
        override val raw: String
    ) : SshEgressTargetViewCheckState

    companion object {
        val known: List<SshEgressTargetViewCheckState> = listOf(
            Absent,
            Queued,
            Running,
            Passed,
            Failed
        )

        /**
         * Exact, case-sensitive match; anything else, including "" or "Queued", becomes Unknown.
         * Build values through this so known text never lands in Unknown.
         */
        fun of(raw: String): SshEgressTargetViewCheckState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
