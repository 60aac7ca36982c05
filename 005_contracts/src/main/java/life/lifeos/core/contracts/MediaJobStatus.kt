/*
 * Models a job's lifecycle status as a fixed set of singleton values plus an Unknown wrapper, so
 * any raw string maps to some status and keeps its original text in raw. The companion's of
 * resolves a string against the known list, and MediaJobStatusSerializer uses of and raw to
 * convert both ways.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Lifecycle status of a media job. Open — unknown raw values surface as [Unknown]. */
@Serializable(with = MediaJobStatusSerializer::class)
sealed interface MediaJobStatus {
    val raw: String

    data object Queued : MediaJobStatus { override val raw = "queued" }

    data object Dispatching : MediaJobStatus { override val raw = "dispatching" }

    data object Running : MediaJobStatus { override val raw = "running" }

    data object Completed : MediaJobStatus { override val raw = "completed" }

    data object Failed : MediaJobStatus { override val raw = "failed" }

    data object Cancelled : MediaJobStatus { override val raw = "cancelled" }

    data object Uncertain : MediaJobStatus { override val raw = "uncertain" }

    data object Expired : MediaJobStatus { override val raw = "expired" }

    data class Unknown(override val raw: String) : MediaJobStatus

    companion object {
        private val known: List<MediaJobStatus> = listOf(
            Queued, Dispatching, Running, Completed, Failed, Cancelled, Uncertain, Expired,
        )

        fun getKnown(): List<MediaJobStatus> = known

        /**
         * Matching is exact and case-sensitive: of("running") returns Running, while of("Running")
         * or of("paused") return Unknown holding that same string.
         */
        fun of(raw: String): MediaJobStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
