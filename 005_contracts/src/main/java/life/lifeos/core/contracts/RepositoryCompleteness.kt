/*
 * Models repository completeness as a sealed type in which three known objects and the Unknown
 * case each carry their raw wire string, and of maps a string to the known object with an equal
 * raw or else wraps it in Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open enum for repository completeness; unrecognised values are kept as [Unknown]. */
@Serializable(with = RepositoryCompletenessSerializer::class)
public sealed interface RepositoryCompleteness {
    public val raw: String

    public data object Complete : RepositoryCompleteness {
        override val raw: String = "complete"
    }

    public data object Partial : RepositoryCompleteness {
        override val raw: String = "partial"
    }

    public data object Truncated : RepositoryCompleteness {
        override val raw: String = "truncated"
    }

    public data class Unknown(override val raw: String) : RepositoryCompleteness

    public companion object {
        public val known: List<RepositoryCompleteness> = listOf(Complete, Partial, Truncated)

        /**
         * The match is exact and case-sensitive, so "Complete" yields Unknown("Complete").
         */
        public fun of(raw: String): RepositoryCompleteness = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
