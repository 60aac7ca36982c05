package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramSavedExport

/**
 * Две фазы саги экспорта: запуск ([start]) и ожидание исхода ([await]).
 */
interface SavedExporting {
    /**
     * Регистрирует сагу и возвращает первый снимок либо неудачный [TelegramWrite].
     */
    suspend fun start(request: SavedExportRequest): TelegramWrite<TelegramSavedExport>

    /**
     * Ждёт исхода саги, начатой [start]; [progress] получает промежуточные снимки.
     */
    suspend fun await(
        started: TelegramSavedExport,
        progress: (TelegramSavedExport) -> Unit = {},
    ): SavedExportOutcome
}
