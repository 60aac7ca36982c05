/*
 * Models the state of a whole saved export as an open set of five fixed states, including Partial,
 * plus Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TelegramSavedExportStateSerializer::class)
sealed interface TelegramSavedExportState {
    val raw: String
    data object Queued : TelegramSavedExportState { override val raw: String = "queued" }
    data object Running : TelegramSavedExportState { override val raw: String = "running" }
    data object Complete : TelegramSavedExportState { override val raw: String = "complete" }
    data object Partial : TelegramSavedExportState { override val raw: String = "partial" }
    data object Failed : TelegramSavedExportState { override val raw: String = "failed" }
    /**
     * of never fails: any unmatched string lands here, and raw keeps the original text.
     */
    data class Unknown(override val raw: String) : TelegramSavedExportState

    companion object {
        val known: List<TelegramSavedExportState> = listOf(Queued, Running, Complete, Partial, Failed)
        /**
         * "complete" gives Complete, while "Complete" gives Unknown("Complete"), since the
         * comparison is exact.
         */
        fun of(raw: String): TelegramSavedExportState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
