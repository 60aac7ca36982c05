/*
 * Models an issue update state as an open set: Close and Reopen are known, and any other string is
 * kept in Unknown, so it can be serialized back unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryIssueUpdateStateSerializer::class)
sealed interface RepositoryIssueUpdateState {
    val raw: String

    data object Close : RepositoryIssueUpdateState {
        override val raw = "close"
    }

    data object Reopen : RepositoryIssueUpdateState {
        override val raw = "reopen"
    }

    data class Unknown(override val raw: String) : RepositoryIssueUpdateState

    companion object {
        val known: List<RepositoryIssueUpdateState> = listOf(Close, Reopen)

        /**
         * The match is exact and case-sensitive: "close" gives Close, but "Close" or "merge" give
         * Unknown with that string.
         */
        fun of(raw: String): RepositoryIssueUpdateState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
