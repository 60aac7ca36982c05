/*
 * Models diff sides as an open set. Old and New are the known values, each matched by its raw
 * string, and any other raw string is kept as Unknown so it is not lost when read.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryReviewAnchorSideSerializer::class)
public sealed interface RepositoryReviewAnchorSide {
    public val raw: String

    public data object Old : RepositoryReviewAnchorSide {
        override val raw: String = "old"

        override fun toString(): String = "Old"
    }

    public data object New : RepositoryReviewAnchorSide {
        override val raw: String = "new"

        override fun toString(): String = "New"
    }

    public data class Unknown(
        override val raw: String,
    ) : RepositoryReviewAnchorSide

    public companion object {
        public val known: List<RepositoryReviewAnchorSide> = listOf(Old, New)

        /**
         * Example: of("new") returns New, while of("left") returns Unknown("left").
         */
        public fun of(raw: String): RepositoryReviewAnchorSide = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
