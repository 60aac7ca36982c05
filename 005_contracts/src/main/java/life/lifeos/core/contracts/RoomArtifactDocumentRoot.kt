/*
 * Models document roots as an open set: two fixed objects plus an Unknown wrapper, so mapping a
 * raw string never fails. The companion's of resolves a string against known, and the annotated
 * serializer is built from of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Room artifact document roots. Unknown values are preserved. */
@Serializable(with = RoomArtifactDocumentRootSerializer::class)
public sealed interface RoomArtifactDocumentRoot {
    public val raw: String

    public data object Deck : RoomArtifactDocumentRoot {
        override val raw = "Deck"
    }

    public data object Page : RoomArtifactDocumentRoot {
        override val raw = "Page"
    }

    /**
     * Holds an unrecognised string as given, so raw still returns the original text.
     */
    public data class Unknown(override val raw: String) : RoomArtifactDocumentRoot

    public companion object {
        public val known: List<RoomArtifactDocumentRoot> = listOf(Deck, Page)

        /**
         * Matching is exact and case-sensitive, so "deck" yields Unknown("deck") rather than Deck.
         */
        public fun of(raw: String): RoomArtifactDocumentRoot =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
