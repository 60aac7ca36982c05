package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Durations for muting a room (open enum). Known values are data objects; any other
 * raw value is preserved as [Unknown].
 */
@Serializable(with = RoomMuteDurationSerializer::class)
sealed interface RoomMuteDuration {
    /**
     * The serializer writes raw and reads it back through of(), so each known value needs a
     * distinct, stable string.
     */
    val raw: String

    /** 1 hour. */
    data object Hour : RoomMuteDuration { override val raw = "hour" }

    /** 8 hours. */
    data object EightHours : RoomMuteDuration { override val raw = "eight_hours" }

    /** 1 day. */
    data object Day : RoomMuteDuration { override val raw = "day" }

    /** 1 week. */
    data object Week : RoomMuteDuration { override val raw = "week" }

    /** Indefinitely. */
    data object Forever : RoomMuteDuration { override val raw = "forever" }

    /** Unknown/future value, preserved verbatim. */
    data class Unknown(override val raw: String) : RoomMuteDuration

    /**
     * A new data object must also be added to known, or of() decodes its raw value as Unknown;
     * matching is exact and case-sensitive.
     */
    companion object {
        /** Known values, used by [of]. */
        val known: List<RoomMuteDuration> =
            listOf(Hour, EightHours, Day, Week, Forever)

        /** Returns the known value for [raw], or [Unknown] for any future value. */
        fun of(raw: String): RoomMuteDuration =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
