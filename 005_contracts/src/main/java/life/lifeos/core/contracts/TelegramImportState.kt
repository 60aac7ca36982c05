package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Lifecycle state of a Telegram import.
 *
 * Known wire values:
 *   - "queued"
 *   - "running"
 *   - "complete"
 *   - "failed"
 *
 * [TelegramImportState.Unknown] wraps any other value.
 */
@Serializable(with = TelegramImportStateSerializer::class)
sealed interface TelegramImportState {
    val raw: String

    /** Import is queued and has not started yet. */
    data object Queued : TelegramImportState {
        override val raw = "queued"
    }

    /** Import is running. */
    data object Running : TelegramImportState {
        override val raw = "running"
    }

    /** Import finished successfully. */
    data object Complete : TelegramImportState {
        override val raw = "complete"
    }

    /** Import failed. */
    data object Failed : TelegramImportState {
        override val raw = "failed"
    }

    /**
     * Wrapper for wire values that are not among the known states.
     */
    data class Unknown(override val raw: String) : TelegramImportState

    companion object {
        /**
         * Raw values must stay unique and every known object must be listed here, or of() turns
         * its value into Unknown.
         */
        val known: List<TelegramImportState> = listOf(Queued, Running, Complete, Failed)

        /**
         * Exact, case-sensitive match, so "Running" or "running " yields Unknown carrying that
         * exact string.
         */
        fun of(raw: String): TelegramImportState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
