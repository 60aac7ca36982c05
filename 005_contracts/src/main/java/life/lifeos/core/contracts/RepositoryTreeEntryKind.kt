/*
 * Represents a tree entry's kind as four fixed objects, each tied to one wire string, plus
 * Unknown, which keeps any other string so that reading never rejects a value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** The kind of a repository tree entry. Open enum. */
@Serializable(with = RepositoryTreeEntryKindSerializer::class)
public sealed interface RepositoryTreeEntryKind {
    /** The wire string. */
    public val raw: String

    public data object Tree : RepositoryTreeEntryKind {
        override val raw: String = "tree"
    }

    public data object Blob : RepositoryTreeEntryKind {
        override val raw: String = "blob"
    }

    public data object Submodule : RepositoryTreeEntryKind {
        override val raw: String = "submodule"
    }

    public data object Symlink : RepositoryTreeEntryKind {
        override val raw: String = "symlink"
    }

    /**
     * Carries the unmatched wire string as its own raw value.
     */
    public data class Unknown(override val raw: String) : RepositoryTreeEntryKind

    public companion object {
        public val known: List<RepositoryTreeEntryKind> = listOf(Tree, Blob, Submodule, Symlink)
        /**
         * Compares raw exactly and case-sensitively with each known raw, so "blob" yields Blob
         * while "Blob" yields Unknown("Blob").
         */
        public fun of(raw: String): RepositoryTreeEntryKind = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
