/*
 * Models delivery state as five fixed states plus an open Unknown case that carries any other raw
 * text. The companion maps text to a state, and the annotated serializer decodes through it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open delivery state; [Unknown] keeps an unrecognized raw value instead of failing. */
@Serializable(with = TelegramOutgoingStateSerializer::class)
public sealed interface TelegramOutgoingState {
    /**
     * Text that identifies the state; the five fixed states each have a distinct value.
     */
    public val raw: String

    public data object Queued : TelegramOutgoingState {
        override val raw: String =
            "queued"
    }

    public data object Sending : TelegramOutgoingState {
        override val raw: String =
            "sending"
    }

    public data object Sent : TelegramOutgoingState {
        override val raw: String =
            "sent"
    }

    public data object Failed : TelegramOutgoingState {
        override val raw: String =
            "failed"
    }

    /** Send result unknown; distinct from [Failed]. */
    public data object Uncertain : TelegramOutgoingState {
        override val raw: String =
            "uncertain"
    }

    public data class Unknown(override val raw: String) : TelegramOutgoingState

    public companion object {
        public val known: List<TelegramOutgoingState> = listOf(Queued, Sending, Sent, Failed, Uncertain)

        /**
         * Exact, case-sensitive match against known; for example "sent" gives Sent, while "Sent"
         * gives Unknown("Sent") with the text kept.
         */
        public fun of(raw: String): TelegramOutgoingState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
