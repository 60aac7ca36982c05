package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Where a fired schedule's output lands: [Origin] or [Local]. Unknown wire
 * values live as [Unknown].
 */
@Serializable(with = ScheduleDeliverySerializer::class)
sealed interface ScheduleDelivery {
    /**
     * The exact wire string, written unchanged on encode.
     */
    val raw: String

    data object Origin : ScheduleDelivery {
        override val raw = "origin"
    }

    data object Local : ScheduleDelivery {
        override val raw = "local"
    }

    /** Forward-compat carrier for a delivery value this build doesn't know yet. */
    data class Unknown(
        override val raw: String,
    ) : ScheduleDelivery

    companion object {
        /**
         * A new case must be added here too, or of() decodes its raw value as Unknown. Raw strings
         * must stay distinct, since the first match wins.
         */
        val known: List<ScheduleDelivery> = listOf(Origin, Local)

        /** Maps a wire string to its entry, or an [Unknown] carrier that round-trips [raw]. */
        fun of(raw: String): ScheduleDelivery = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
