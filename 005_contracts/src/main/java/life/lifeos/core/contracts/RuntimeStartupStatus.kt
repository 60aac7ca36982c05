/*
 * Maps raw status strings to four fixed objects and keeps any other string in Unknown, so
 * unrecognised values are not lost.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Typed status of one runtime startup record. Tolerates future enum values. */
@Serializable(with = RuntimeStartupStatusSerializer::class)
sealed interface RuntimeStartupStatus {
    val raw: String

    data object Collecting : RuntimeStartupStatus {
        override val raw = "collecting"
    }

    data object Applied : RuntimeStartupStatus {
        override val raw = "applied"
    }

    data object Failed : RuntimeStartupStatus {
        override val raw = "failed"
    }

    data object Superseded : RuntimeStartupStatus {
        override val raw = "superseded"
    }

    /**
     * Being a data class, two Unknown values with the same raw compare equal.
     */
    data class Unknown(override val raw: String) : RuntimeStartupStatus

    companion object {
        /**
         * Each raw here is distinct, so of can have at most one match.
         */
        val known: List<RuntimeStartupStatus> = listOf(Collecting, Applied, Failed, Superseded)

        /**
         * Matching is exact and case-sensitive: "Applied" finds no match and becomes
         * Unknown("Applied").
         */
        fun of(raw: String): RuntimeStartupStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
