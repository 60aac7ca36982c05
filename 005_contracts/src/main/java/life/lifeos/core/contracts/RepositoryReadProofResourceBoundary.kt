/*
 * Models an open set of string values: two known singletons plus Unknown, which keeps any other
 * string so it is not lost when read and written back.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryReadProofResourceBoundarySerializer::class)
sealed interface RepositoryReadProofResourceBoundary {
    val raw: String

    data object Verified : RepositoryReadProofResourceBoundary {
        override val raw = "verified"
    }

    data object Unverified : RepositoryReadProofResourceBoundary {
        override val raw = "unverified"
    }

    data class Unknown(override val raw: String) : RepositoryReadProofResourceBoundary

    companion object {
        val known = listOf(Verified, Unverified)
        /**
         * Matching is exact and case-sensitive; for example "Verified" yields Unknown("Verified"),
         * not Verified.
         */
        fun of(raw: String): RepositoryReadProofResourceBoundary = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
