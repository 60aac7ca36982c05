/*
 * Open set of binding states: two known singletons plus Unknown, which keeps any unrecognized raw
 * string as a value instead of discarding it, so the original text stays available.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TelegramOwnerDmBindingStateSerializer::class)
public sealed interface TelegramOwnerDmBindingState {
    public val raw: String

    public data object Candidate : TelegramOwnerDmBindingState {
        override val raw: String = "candidate"
    }

    public data object Confirmed : TelegramOwnerDmBindingState {
        override val raw: String = "confirmed"
    }

    public data class Unknown(override val raw: String) : TelegramOwnerDmBindingState

    public companion object {
        /**
         * Exact, case-sensitive match against known: "confirmed" yields Confirmed, but "Confirmed"
         * yields Unknown("Confirmed").
         */
        public fun of(raw: String): TelegramOwnerDmBindingState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)


        public val known: List<TelegramOwnerDmBindingState> = listOf(
            Candidate,
            Confirmed,
        )
    }
}
