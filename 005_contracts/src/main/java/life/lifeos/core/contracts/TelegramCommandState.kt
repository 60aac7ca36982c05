/*
 * Holds the state of a local command as a closed set of known states plus Unknown. Every state
 * carries its raw string, and the companion's of turns a raw string back into a state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * State of a local Telegram command. Unrecognised raw values are kept as [Unknown].
 */
@Serializable(with = TelegramCommandStateSerializer::class)
sealed interface TelegramCommandState {
    val raw: String

    data object Queued : TelegramCommandState { override val raw = "queued" }
    data object Running : TelegramCommandState { override val raw = "running" }
    data object Done : TelegramCommandState { override val raw = "done" }
    data object Failed : TelegramCommandState { override val raw = "failed" }
    data object Uncertain : TelegramCommandState { override val raw = "uncertain" }
    data class Unknown(override val raw: String) : TelegramCommandState

    companion object {
        /**
         * A new state object must also be added to this list; otherwise of returns Unknown for its
         * raw value.
         */
        val known: List<TelegramCommandState> = listOf(Queued, Running, Done, Failed, Uncertain)

        /**
         * Matching uses exact, case-sensitive equality: "done" gives Done, but "DONE" gives
         * Unknown("DONE").
         */
        fun of(raw: String): TelegramCommandState = known.find { it.raw == raw } ?: Unknown(raw)

    }
}
