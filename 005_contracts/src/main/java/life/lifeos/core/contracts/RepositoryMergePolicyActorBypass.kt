package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryMergePolicyActorBypassSerializer::class)
public sealed interface RepositoryMergePolicyActorBypass {
    /** The wire string for this value, preserved even when it is not known yet. */
    public val raw: String

    public data object Possible : RepositoryMergePolicyActorBypass {
        override val raw: String = "possible"
    }

    public data object Absent : RepositoryMergePolicyActorBypass {
        override val raw: String = "absent"
    }

    /** The explicit "unknown" wire value. */
    public data object UnknownValue : RepositoryMergePolicyActorBypass {
        /**
         * of("unknown") returns this object, never Unknown("unknown"), because known values are
         * matched before falling back.
         */
        override val raw: String = "unknown"
    }

    /** A wire value this build does not know. */
    public data class Unknown(override val raw: String) : RepositoryMergePolicyActorBypass

    /**
     * Matching is exact and case-sensitive, so "Possible" degrades to Unknown("Possible"); the
     * order of known only matters if two raw strings ever collide.
     */
    public companion object {
        /** Every concretely-modeled value; [Unknown] is not listed. */
        public val known: List<RepositoryMergePolicyActorBypass> = listOf(Absent, Possible, UnknownValue)

        /** Maps a wire string to its value, degrading to [Unknown] for anything unmodeled. */
        public fun of(raw: String): RepositoryMergePolicyActorBypass = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
