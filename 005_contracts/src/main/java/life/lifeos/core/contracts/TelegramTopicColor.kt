/*
 * Models topic colors as an open set: six fixed objects each carry one raw string, and any other
 * string is wrapped in Unknown. Lookup goes through of, which scans known, so a new or unexpected
 * value is kept instead of failing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Known topic colors; any other raw value is kept as [Unknown].
 */
@Serializable(with = TelegramTopicColorSerializer::class)
public sealed interface TelegramTopicColor {
    public val raw: String

    public data object V6fb9f0 : TelegramTopicColor {
        public override val raw: String = "#6fb9f0"
    }

    public data object Ffd67e : TelegramTopicColor {
        public override val raw: String = "#ffd67e"
    }

    public data object Cb86db : TelegramTopicColor {
        public override val raw: String = "#cb86db"
    }

    public data object V8eee98 : TelegramTopicColor {
        public override val raw: String = "#8eee98"
    }

    public data object Ff93b2 : TelegramTopicColor {
        public override val raw: String = "#ff93b2"
    }

    public data object Fb6f5f : TelegramTopicColor {
        public override val raw: String = "#fb6f5f"
    }

    /**
     * Keeps the raw string as given, so rawOf in the serializer returns it unchanged.
     */
    public data class Unknown(public override val raw: String) : TelegramTopicColor

    public companion object {
        /**
         * of returns the first match in this order, and the six raw strings here are distinct.
         */
        public val known: List<TelegramTopicColor> = listOf(
            V6fb9f0,
            Ffd67e,
            Cb86db,
            V8eee98,
            Ff93b2,
            Fb6f5f,
        )

        /**
         * Matching is exact and case-sensitive, so of("#6FB9F0") gives Unknown("#6FB9F0"), not
         * V6fb9f0.
         */
        public fun of(raw: String): TelegramTopicColor = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
