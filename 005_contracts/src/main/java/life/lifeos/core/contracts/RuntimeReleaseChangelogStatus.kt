/*
 * Represents a release changelog status as an open set of three fixed values plus Unknown. Unknown
 * keeps any other raw string, so a status this code does not recognise is preserved rather than
 * rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeReleaseChangelogStatusSerializer::class)
sealed interface RuntimeReleaseChangelogStatus {
    val raw: String

    data object Complete : RuntimeReleaseChangelogStatus {
        override val raw: String = "complete"
    }

    data object Partial : RuntimeReleaseChangelogStatus {
        override val raw: String = "partial"
    }

    data object Unavailable : RuntimeReleaseChangelogStatus {
        override val raw: String = "unavailable"
    }

    data class Unknown(
        override val raw: String,
    ) : RuntimeReleaseChangelogStatus

    companion object {
        val known: List<RuntimeReleaseChangelogStatus> =
            listOf(
                Complete,
                Partial,
                Unavailable,
            )

        /**
         * Matching is exact and case-sensitive: "partial" maps to Partial, but "Partial" becomes
         * Unknown("Partial").
         */
        fun of(raw: String): RuntimeReleaseChangelogStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
