/*
 * Models the assignment kind as an open enum: three fixed wire strings map to singleton objects,
 * and any other string is kept in Unknown, so decoding never rejects a value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryMyWorkItemAssignmentSerializer::class)
sealed interface RepositoryMyWorkItemAssignment {
    val raw: String

    data object Assignee : RepositoryMyWorkItemAssignment {
        override val raw: String = "assignee"
    }

    data object Reviewer : RepositoryMyWorkItemAssignment {
        override val raw: String = "reviewer"
    }

    data object Author : RepositoryMyWorkItemAssignment {
        override val raw: String = "author"
    }

    data class Unknown(override val raw: String) : RepositoryMyWorkItemAssignment

    companion object {
        val known: List<RepositoryMyWorkItemAssignment> = listOf(
            Assignee,
            Reviewer,
            Author,
        )

        /**
         * Matching is exact and case-sensitive, so "Reviewer" yields Unknown("Reviewer") rather
         * than Reviewer, and raw keeps the original text for re-encoding.
         */
        fun of(raw: String): RepositoryMyWorkItemAssignment = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
