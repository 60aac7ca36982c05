package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open set of stalled media job states. Values outside [known] are kept as [Unknown]
 * so that new server states still parse.
 */
@Serializable(with = StalledMediaJobStatusSerializer::class)
sealed interface StalledMediaJobStatus {
    /**
     * The exact string read from and written to the wire, so an Unknown state is written back as
     * received.
     */
    val raw: String

    data object Queued : StalledMediaJobStatus { override val raw = "queued" }
    data object Dispatching : StalledMediaJobStatus { override val raw = "dispatching" }
    data object Running : StalledMediaJobStatus { override val raw = "running" }
    data class Unknown(override val raw: String) : StalledMediaJobStatus

    companion object {
        val known = listOf(Queued, Dispatching, Running)
        /**
         * The match is exact and case-sensitive; any other string becomes Unknown, keeping its
         * original text.
         */
        fun of(raw: String): StalledMediaJobStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
