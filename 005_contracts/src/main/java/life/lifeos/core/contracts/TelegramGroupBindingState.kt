/*
 * Represents a group binding state as an open set: five fixed objects each hold a wire string, and
 * any other string is kept in Unknown instead of failing. The serializer named in the annotation
 * is built from of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TelegramGroupBindingStateSerializer::class)
public sealed interface TelegramGroupBindingState {
    public val raw: String

    public data object Inviting : TelegramGroupBindingState {
        override val raw: String = "inviting"
    }

    public data object Active : TelegramGroupBindingState {
        override val raw: String = "active"
    }

    public data object BotRemoved : TelegramGroupBindingState {
        override val raw: String = "bot_removed"
    }

    public data object Disconnected : TelegramGroupBindingState {
        override val raw: String = "disconnected"
    }

    public data object Migrated : TelegramGroupBindingState {
        override val raw: String = "migrated"
    }

    /**
     * Keeps an unrecognised string as its raw value.
     */
    public data class Unknown(override val raw: String) : TelegramGroupBindingState

    public companion object {
        public val known: List<TelegramGroupBindingState> = listOf(
            Inviting,
            Active,
            BotRemoved,
            Disconnected,
            Migrated,
        )

        /**
         * Exact, case-sensitive match: "active" yields Active, while "Active" yields
         * Unknown("Active").
         */
        public fun of(raw: String): TelegramGroupBindingState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
