/*
 * Models glasses state events as fixed string-tagged singletons plus a catch-all Unknown case; the
 * companion's of maps a raw string to a singleton, and the custom serializer is given of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Open enum: raw values outside [known] decode to Unknown instead of failing.
@Serializable(with = AppGlassesStateEventSerializer::class)
sealed interface AppGlassesStateEvent {
    /**
     * Each singleton returns a fixed lowercase literal, while Unknown keeps whatever string it was
     * built from.
     */
    val raw: String

    data object Linked : AppGlassesStateEvent {
        override val raw: String = "linked"
    }
    data object Changed : AppGlassesStateEvent {
        override val raw: String = "changed"
    }
    data object Toggle : AppGlassesStateEvent {
        override val raw: String = "toggle"
    }
    data object Failed : AppGlassesStateEvent {
        override val raw: String = "failed"
    }
    data object Ended : AppGlassesStateEvent {
        override val raw: String = "ended"
    }
    data class Unknown(override val raw: String) : AppGlassesStateEvent

    companion object {
        /**
         * A new singleton must be added here too, or of will decode its string to Unknown.
         */
        val known: List<AppGlassesStateEvent> = listOf(
            Linked, Changed, Toggle, Failed, Ended
        )
        /**
         * Matching is exact and case-sensitive: "linked" gives Linked, but "Linked" gives Unknown
         * whose raw is still "Linked".
         */
        fun of(raw: String): AppGlassesStateEvent =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
