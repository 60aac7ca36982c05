/*
 * Models the receipt action as an open set: Create and Remove are known, and any other raw string
 * becomes Unknown, so of() maps every input to a value rather than rejecting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryTaskLinkCommandReceiptActionSerializer::class)
public sealed interface RepositoryTaskLinkCommandReceiptAction {
    public val raw: String

    public data object Create : RepositoryTaskLinkCommandReceiptAction {
        override val raw: String = "create"

        override fun toString(): String = "Create"
    }

    public data object Remove : RepositoryTaskLinkCommandReceiptAction {
        override val raw: String = "remove"

        override fun toString(): String = "Remove"
    }

    /**
     * Keeps unrecognized text unchanged, e.g. of("archive") gives Unknown("archive").
     */
    public data class Unknown(
        override val raw: String,
    ) : RepositoryTaskLinkCommandReceiptAction

    public companion object {
        public val known: List<RepositoryTaskLinkCommandReceiptAction> = listOf(
            Create,
            Remove,
        )

        /**
         * Linear search of known by raw; matching is case-sensitive, so of("Create") yields
         * Unknown.
         */
        public fun of(raw: String): RepositoryTaskLinkCommandReceiptAction =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
