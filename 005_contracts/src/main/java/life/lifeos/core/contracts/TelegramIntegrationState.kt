package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Connection state of a Telegram integration.
 *
 * Known wire values:
 *   - "queued"
 *   - "disconnected"
 *
 * [TelegramIntegrationState.Unknown] wraps any other value.
 * There is no "connected" state among the known values.
 */
@Serializable(with = TelegramIntegrationStateSerializer::class)
sealed interface TelegramIntegrationState {
    val raw: String

    /** Connection setup is queued. */
    data object Queued : TelegramIntegrationState {
        override val raw = "queued"
    }

    /** Integration is disconnected. */
    data object Disconnected : TelegramIntegrationState {
        override val raw = "disconnected"
    }

    /**
     * Wrapper for wire values that are not among the known states.
     */
    data class Unknown(override val raw: String) : TelegramIntegrationState

    companion object {
        /**
         * Each raw value must be unique and listed here. Any value not listed, including
         * "connected", becomes Unknown.
         */
        val known: List<TelegramIntegrationState> = listOf(Queued, Disconnected)

        /**
         * Exact string match. An unmatched value becomes Unknown with the string kept unchanged.
         */
        fun of(raw: String): TelegramIntegrationState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
