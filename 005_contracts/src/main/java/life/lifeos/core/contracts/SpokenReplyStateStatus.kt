/*
 * Models spoken-reply status as an open set: four known objects each map to a fixed raw string,
 * and any other string is kept as Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = SpokenReplyStateStatusSerializer::class)
sealed interface SpokenReplyStateStatus {
    val raw: String

    data object Queued : SpokenReplyStateStatus { override val raw: String = "queued" }
    data object Running : SpokenReplyStateStatus { override val raw: String = "running" }
    data object Ready : SpokenReplyStateStatus { override val raw: String = "ready" }
    data object Failed : SpokenReplyStateStatus { override val raw: String = "failed" }
    data class Unknown(override val raw: String) : SpokenReplyStateStatus

    companion object {
        val known: List<SpokenReplyStateStatus> = listOf(
            Queued,
            Running,
            Ready,
            Failed,
        )

        /**
         * Scans known in order, so "ready" yields Ready while "paused" yields Unknown("paused")
         * and round-trips unchanged.
         */
        fun of(raw: String): SpokenReplyStateStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
