/*
 * Models the state of one export part as an open set of five fixed states plus Unknown, each
 * carrying its own raw string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TelegramSavedExportPartStateSerializer::class)
sealed interface TelegramSavedExportPartState {
    val raw: String
    data object Queued : TelegramSavedExportPartState { override val raw: String = "queued" }
    data object Transferring : TelegramSavedExportPartState { override val raw: String = "transferring" }
    data object Sent : TelegramSavedExportPartState { override val raw: String = "sent" }
    data object Skipped : TelegramSavedExportPartState { override val raw: String = "skipped" }
    data object Failed : TelegramSavedExportPartState { override val raw: String = "failed" }
    data class Unknown(override val raw: String) : TelegramSavedExportPartState

    companion object {
        /**
         * Search order for of; every raw string here differs, so at most one entry matches.
         */
        val known: List<TelegramSavedExportPartState> = listOf(Queued, Transferring, Sent, Skipped, Failed)
        /**
         * Matching is exact and case-sensitive, so "sent" gives Sent while "Sent" or "paused"
         * becomes Unknown holding that text.
         */
        fun of(raw: String): TelegramSavedExportPartState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
