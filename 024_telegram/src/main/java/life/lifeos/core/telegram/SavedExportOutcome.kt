package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramSavedExport
import life.lifeos.core.network.ApiError

/**
 * Типизированный исход саги экспорта: [Settled] с итоговым снимком
 * или [Lost] с кодом и, возможно, ошибкой сервера.
 */
sealed interface SavedExportOutcome {
    /** Итоговый снимок экспорта. */
    data class Settled(val export: TelegramSavedExport) : SavedExportOutcome

    /**
     * Поражение. [code] — машиночитаемый код причины, [error] — ошибка
     * сервера, если она есть.
     */
    data class Lost(val code: String, val error: ApiError? = null) : SavedExportOutcome
}
