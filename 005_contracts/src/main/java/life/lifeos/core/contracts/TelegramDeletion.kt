package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** How a Telegram message was deleted. */
@Serializable(with = TelegramDeletionSerializer::class)
public sealed interface TelegramDeletion {

    /** Stable string form carried on the wire. */
    public val raw: String

    /**
     * The wire term is "none", not the object name; every raw must stay distinct, or of returns
     * only the first match.
     */
    public data object Absent : TelegramDeletion { override val raw: String = "none" }

    public data object Oneself : TelegramDeletion { override val raw: String = "self" }

    public data object Everyone : TelegramDeletion { override val raw: String = "everyone" }

    public data object Choice : TelegramDeletion { override val raw: String = "choice" }

    /** A [raw] value that is none of the known terms, kept as-is rather than rejected. */
    public data class Unknown(override val raw: String) : TelegramDeletion

    /**
     * Matching is exact and case-sensitive. Build values through of, since Unknown("self") is not
     * equal to Oneself.
     */
    public companion object {

        /** Every known term, in declaration order. */
        public val known: List<TelegramDeletion> = listOf(Absent, Oneself, Everyone, Choice)

        /** Interpret [raw], falling back to [Unknown] for any term not in [known]. */
        public fun of(raw: String): TelegramDeletion =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
