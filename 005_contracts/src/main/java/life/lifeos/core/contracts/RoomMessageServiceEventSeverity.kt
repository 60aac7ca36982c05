/*
 * Models the severity of a room message service event as an open set: four fixed levels, plus
 * Unknown, which holds any other raw string. The serializer named in the annotation passes strings
 * through of, so each string becomes either a singleton or an Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = RoomMessageServiceEventSeveritySerializer::class)
public sealed interface RoomMessageServiceEventSeverity {
    public val raw: String

    public data object Critical : RoomMessageServiceEventSeverity {
        override val raw: String = "critical"
    }

    public data object High : RoomMessageServiceEventSeverity {
        override val raw: String = "high"
    }

    public data object Warning : RoomMessageServiceEventSeverity {
        override val raw: String = "warning"
    }

    public data object Info : RoomMessageServiceEventSeverity {
        override val raw: String = "info"
    }

    /**
     * Because this is a data class, two Unknown values with the same raw string compare equal.
     */
    public data class Unknown(
        override val raw: String,
    ) : RoomMessageServiceEventSeverity

    public companion object {
        public val known: List<RoomMessageServiceEventSeverity> =
            listOf(
                Critical,
                High,
                Warning,
                Info,
            )

        // Values not in the known list are kept as Unknown instead of failing.
        public fun of(raw: String): RoomMessageServiceEventSeverity {
            // Matching is exact and case-sensitive: "high" gives High, but "High" gives
            // Unknown("High").
            return known.firstOrNull { candidate -> candidate.raw == raw } ?: Unknown(raw)
        }
    }
}
