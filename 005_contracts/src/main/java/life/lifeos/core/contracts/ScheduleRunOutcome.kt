package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The outcome of a fired schedule. Unknown wire values live as [Unknown].
 */
@Serializable(with = ScheduleRunOutcomeSerializer::class)
sealed interface ScheduleRunOutcome {
    val raw: String

    data object Ok : ScheduleRunOutcome {
        /**
         * Renaming this makes previously written "ok" values decode as Unknown.
         */
        override val raw = "ok"
    }

    data object Error : ScheduleRunOutcome {
        override val raw = "error"
    }

    /** Forward-compat carrier for an outcome value this build doesn't know yet. */
    data class Unknown(
        override val raw: String,
    ) : ScheduleRunOutcome

    companion object {
        /**
         * Only listed entries decode to themselves; an Unknown("ok") built directly encodes as
         * "ok" but is not equal to Ok.
         */
        val known: List<ScheduleRunOutcome> = listOf(Ok, Error)

        /** Maps a wire string to its entry, or an [Unknown] carrier that round-trips [raw]. */
        fun of(raw: String): ScheduleRunOutcome = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
