package life.lifeos.core.featurekit.exports

import life.lifeos.core.contracts.TelegramSavedExport
import life.lifeos.core.contracts.TelegramSavedExportGeoPart
import life.lifeos.core.contracts.TelegramSavedExportLinkPart
import life.lifeos.core.contracts.TelegramSavedExportMediaPart
import life.lifeos.core.contracts.TelegramSavedExportPart
import life.lifeos.core.contracts.TelegramSavedExportPartState
import life.lifeos.core.contracts.TelegramSavedExportState
import life.lifeos.core.contracts.TelegramSavedExportTextPart

/**
 * Progress for one export leg, read off its parts.
 *
 * Media byte counts measure progress when there are any; otherwise the share of settled parts does.
 */
internal object SavedExportProgress {
    /**
     * Whether the leg reached a terminal state.
     *
     * @param export the export to check.
     * @return true once the export is complete, partial, or failed.
     */
    fun settled(export: TelegramSavedExport): Boolean =
        export.state == TelegramSavedExportState.Complete ||
            export.state == TelegramSavedExportState.Partial ||
            export.state == TelegramSavedExportState.Failed

    /**
     * How far through one export leg we are, 0..1.
     *
     * @param export the export to measure.
     * @return the byte fraction when media carries real sizes, otherwise the share of parts done.
     */
    fun fraction(export: TelegramSavedExport): Double {
        // Media byte counts take precedence; part counts are used only when no media part reports
        // a size.
        val media = export.parts.filterIsInstance<TelegramSavedExportMediaPart>()
        val total = media.sumOf { it.bytes }
        // A zero total means there is no media, or every size is zero, so this falls through to
        // counting parts.
        if (total > 0) {
            // Each part is capped at its own size, so an over-reported part cannot make up for
            // another. For sizes 100 and 300 with 150 and 0 transferred, this gives 100 of 400, or
            // 0.25.
            val sent = media.sumOf { it.transferredBytes.coerceAtMost(it.bytes) }
            return (sent.toDouble() / total).coerceIn(0.0, 1.0)
        }
        // Returning here keeps the division below from dividing by zero.
        if (export.parts.isEmpty()) return 0.0
        // Unknown parts have no state and never count as settled. With 4 parts, 3 of them settled,
        // this gives 0.75.
        val settled = export.parts.count { part -> part.state()?.let { it.isTerminal() } == true }
        return settled.toDouble() / export.parts.size
    }

    /**
     * How much of the leg reached Saved Messages, skipped parts among neither side.
     *
     * @param export the export to count.
     * @return the sent count, the total, and the failure of the first failed part.
     */
    fun counts(export: TelegramSavedExport): SavedExportCounts {
        // Skipped parts leave both sides. With 5 parts, 1 skipped and 3 sent, the count is 3 of 4.
        // Unknown parts stay in the total but can never be sent.
        val countable = export.parts.filter { it.state() != TelegramSavedExportPartState.Skipped }
        val sent = countable.count { it.state() == TelegramSavedExportPartState.Sent }
        // Only the first failure in part order is reported.
        val reason = countable.firstOrNull { it.state() == TelegramSavedExportPartState.Failed }?.failure()
        return SavedExportCounts(sent = sent, total = countable.size, reason = reason)
    }

    private fun TelegramSavedExportPartState.isTerminal(): Boolean =
        this == TelegramSavedExportPartState.Sent || this == TelegramSavedExportPartState.Skipped ||
            this == TelegramSavedExportPartState.Failed

    private fun TelegramSavedExportPart.state(): TelegramSavedExportPartState? = when (this) {
        is TelegramSavedExportTextPart -> state
        is TelegramSavedExportMediaPart -> state
        is TelegramSavedExportGeoPart -> state
        is TelegramSavedExportLinkPart -> state
        is TelegramSavedExportPart.Unknown -> null
    }

    private fun TelegramSavedExportPart.failure(): String? = when (this) {
        is TelegramSavedExportTextPart -> failure
        is TelegramSavedExportMediaPart -> failure
        is TelegramSavedExportGeoPart -> failure
        is TelegramSavedExportLinkPart -> failure
        is TelegramSavedExportPart.Unknown -> null
    }
}
