/*
 * Models artifact kinds as an open set: four fixed objects and an Unknown wrapper for any other
 * raw string. of checks known and falls back to Unknown, so no string is rejected, and raw gives
 * the stored text back.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Kinds of Room artifacts. Unknown values are preserved. */
@Serializable(with = RoomArtifactKindSerializer::class)
public sealed interface RoomArtifactKind {
    public val raw: String

    public data object File : RoomArtifactKind {
        override val raw = "file"
    }

    public data object Site : RoomArtifactKind {
        override val raw = "site"
    }

    /**
     * Its raw value is lowercase "deck", unlike RoomArtifactDocumentRoot.Deck's "Deck".
     */
    public data object Deck : RoomArtifactKind {
        override val raw = "deck"
    }

    public data object Page : RoomArtifactKind {
        override val raw = "page"
    }

    public data class Unknown(override val raw: String) : RoomArtifactKind

    public companion object {
        /**
         * A new object must also be listed here, or of returns Unknown for its raw value.
         */
        public val known: List<RoomArtifactKind> = listOf(File, Site, Deck, Page)

        public fun of(raw: String): RoomArtifactKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
