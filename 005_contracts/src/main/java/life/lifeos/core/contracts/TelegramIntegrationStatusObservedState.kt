/*
 * Parses raw Telegram integration state strings into four singleton states, or into an Unknown
 * that keeps the original text, so raw returns exactly what was read.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open state of a per-bot Telegram integration.
 *
 * [Unknown] keeps any raw value that is not one of the [Companion.known] states.
 */
@Serializable(with = TelegramIntegrationStatusObservedStateSerializer::class)
sealed interface TelegramIntegrationStatusObservedState {

    val raw: String

    data object Queued : TelegramIntegrationStatusObservedState {
        override val raw: String = "queued"
    }
    data object Disconnected : TelegramIntegrationStatusObservedState {
        override val raw: String = "disconnected"
    }
    data object Connected : TelegramIntegrationStatusObservedState {
        override val raw: String = "connected"
    }
    data object Failed : TelegramIntegrationStatusObservedState {
        override val raw: String = "failed"
    }

    data class Unknown(override val raw: String) : TelegramIntegrationStatusObservedState

    companion object {
        /**
         * A state missing from this list is never returned by of and arrives as Unknown instead.
         */
        val known: List<TelegramIntegrationStatusObservedState> = listOf(
            Queued,
            Disconnected,
            Connected,
            Failed,
        )

        /**
         * The match is exact and case-sensitive: of("connected") gives Connected, while
         * "Connected" or "paused" give Unknown holding that text.
         */
        fun of(raw: String): TelegramIntegrationStatusObservedState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
