/*
 * Open set of map point kinds: a raw string naming a known kind resolves to its shared object, and
 * any other string is kept intact in Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = UiMapPointKindSerializer::class)
public sealed interface UiMapPointKind {
    public data object Place : UiMapPointKind {
        override val raw: String = "place"
    }

    public data object Origin : UiMapPointKind {
        override val raw: String = "origin"
    }

    public data class Unknown(public override val raw: String) : UiMapPointKind

    public val raw: String

    public companion object {
        public val known: List<UiMapPointKind> = listOf(Place, Origin)

        /**
         * Matching is exact and case-sensitive, so "Place" yields Unknown("Place") rather than
         * Place.
         */
        public fun of(raw: String): UiMapPointKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
