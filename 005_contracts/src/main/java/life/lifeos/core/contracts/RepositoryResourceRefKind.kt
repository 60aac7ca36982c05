/*
 * Models repository reference kinds as singletons keyed by a raw string, plus an open Unknown
 * case, with a custom serializer attached.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Repository reference kinds. Raw values that match no known kind are kept as [Unknown].
 */
@Serializable(with = RepositoryResourceRefKindSerializer::class)
sealed interface RepositoryResourceRefKind {
    val raw: String

    data object Repository : RepositoryResourceRefKind {
        override val raw: String = "repository"
    }

    data object Branch : RepositoryResourceRefKind {
        override val raw: String = "branch"
    }

    data object Commit : RepositoryResourceRefKind {
        override val raw: String = "commit"
    }

    data object Issue : RepositoryResourceRefKind {
        override val raw: String = "issue"
    }

    data object ChangeRequest : RepositoryResourceRefKind {
        override val raw: String = "change_request"
    }

    data object Pipeline : RepositoryResourceRefKind {
        override val raw: String = "pipeline"
    }

    data class Unknown(override val raw: String) : RepositoryResourceRefKind

    companion object {
        /**
         * Lookup table for of: a new kind object must be listed here, or its raw value resolves to
         * Unknown.
         */
        val known: List<RepositoryResourceRefKind> = listOf(
            Repository,
            Branch,
            Commit,
            Issue,
            ChangeRequest,
            Pipeline,
        )

        /**
         * Scans known in order and compares raw exactly, case included; for example "branch"
         * yields Branch, while "Branch" or "pr" yields Unknown holding that text.
         */
        fun of(raw: String): RepositoryResourceRefKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
