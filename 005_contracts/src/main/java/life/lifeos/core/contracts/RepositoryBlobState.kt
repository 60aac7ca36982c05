package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A state within the GitHub repository browser wire contract.
 *
 * The schema defines the states the UI must explicitly distinguish: text, binary, large,
 * truncated, and LFS.
 */
@Serializable(with = RepositoryBlobStateSerializer::class)
sealed interface RepositoryBlobState {
    /** The schema's stable state value. */
    val raw: String

    /** A text blob that is safe for a bounded preview. */
    data object Text : RepositoryBlobState {
        /**
         * This is the wire value; changing it makes incoming "text" parse as Unknown.
         */
        override val raw = "text"
    }

    /** A binary blob whose contents must not be rendered in a text preview. */
    data object Binary : RepositoryBlobState {
        override val raw = "binary"
    }

    /** A blob whose size is intentionally above the preview threshold. */
    data object Large : RepositoryBlobState {
        override val raw = "large"
    }

    /** A blob GitHub reported by path but did not return in the tree. */
    data object Truncated : RepositoryBlobState {
        override val raw = "truncated"
    }

    /** A Git LFS pointer that is not the underlying file. */
    data object Lfs : RepositoryBlobState {
        override val raw = "lfs"
    }

    /** A future or unexpected state ignored by the current model. */
    data class Unknown(
        override val raw: String,
    ) : RepositoryBlobState

    companion object {
        /**
         * Every named state must be listed here, or its value parses back as Unknown with the same
         * raw text. Raw values must stay distinct, since of returns the first match.
         */
        val known: List<RepositoryBlobState> = listOf(Text, Binary, Large, Truncated, Lfs)

        /** Parses [raw], preserving unknown schema additions. */
        fun of(raw: String): RepositoryBlobState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
