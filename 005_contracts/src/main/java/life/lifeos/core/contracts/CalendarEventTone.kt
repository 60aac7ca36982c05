/*
 * Maps raw tone strings to six fixed objects or an Unknown wrapper, and serializes through
 * CalendarEventToneSerializer, which decodes with of and writes raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Open-enum-shaped visual tone for calendar events. The known tone names
 * are listed in [known]; any other raw value is kept as [Unknown].
 */
@Serializable(with = CalendarEventToneSerializer::class)
public sealed interface CalendarEventTone {
    public val raw: String

    public data object Blue : CalendarEventTone { override val raw: String = "blue" }
    public data object Orange : CalendarEventTone { override val raw: String = "orange" }
    public data object Green : CalendarEventTone { override val raw: String = "green" }
    public data object Violet : CalendarEventTone { override val raw: String = "violet" }
    public data object Pink : CalendarEventTone { override val raw: String = "pink" }
    public data object Teal : CalendarEventTone { override val raw: String = "teal" }
    /**
     * Holds any string that matches no known tone, so a value like "red" survives decoding
     * unchanged.
     */
    public data class Unknown(override val raw: String) : CalendarEventTone

    public companion object {
        /**
         * This list is what of searches; each raw here is distinct, so at most one entry can
         * match.
         */
        public val known: List<CalendarEventTone> =
            listOf(Blue, Orange, Green, Violet, Pink, Teal)
        /**
         * Matching is exact and case-sensitive, so "Blue" becomes Unknown("Blue") rather than
         * Blue.
         */
        public fun of(raw: String): CalendarEventTone =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
