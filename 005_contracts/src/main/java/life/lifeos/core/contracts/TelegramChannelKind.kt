package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The kind of a Telegram channel, an open string enum: a string this build
 * does not know decodes to [Unknown] instead of failing.
 */
@Serializable(with = TelegramChannelKindSerializer::class)
public sealed interface TelegramChannelKind {
    /** The wire string. */
    public val raw: String

    /** Wire string `supergroup`. */
    public data object Supergroup : TelegramChannelKind {
        /**
         * This string must stay unique among the cases in [known]. [of] matches it exactly and
         * case-sensitively, so "Supergroup" decodes to [Unknown].
         */
        override val raw: String = "supergroup"
    }

    /** Wire string `channel`. */
    public data object Channel : TelegramChannelKind {
        override val raw: String = "channel"
    }

    /** A kind this build does not know. Carries the raw string. */
    public data class Unknown(override val raw: String) : TelegramChannelKind

    /**
     * A case left out of [known] is never returned by [of]. Its wire string would decode to
     * [Unknown] instead.
     */
    public companion object {
        /** Every case this build knows. */
        public val known: List<TelegramChannelKind> = listOf(Supergroup, Channel)

        /** Parses a wire string; an unrecognised string yields [Unknown]. */
        public fun of(raw: String): TelegramChannelKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
