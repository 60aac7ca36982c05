package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** A repository merge method - the known members (`merge`, `squash`, `rebase`, `ff`) plus the
 *  open-enum [Unknown] fallback that keeps any other wire value. */
@Serializable(with = RepositoryMergeMethodSerializer::class)
sealed interface RepositoryMergeMethod {
    val raw: String

    data object Merge : RepositoryMergeMethod {
        override val raw = "merge"
    }

    data object Squash : RepositoryMergeMethod {
        override val raw = "squash"
    }

    data object Rebase : RepositoryMergeMethod {
        override val raw = "rebase"
    }

    data object Ff : RepositoryMergeMethod {
        override val raw = "ff"
    }

    /** A merge method the contract has not seen, captured by its wire value. */
    data class Unknown(override val raw: String) : RepositoryMergeMethod

    companion object {
        /**
         * A new member must also be listed here, or of() will return Unknown for its wire value.
         */
        val known: List<RepositoryMergeMethod> = listOf(Merge, Squash, Rebase, Ff)

        /**
         * Matching is exact and case-sensitive, so "Merge" becomes Unknown("Merge").
         * Unknown("merge") built directly is not equal to Merge.
         */
        fun of(raw: String): RepositoryMergeMethod = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
