package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramImport

/**
 * Runs a Telegram import: [start] begins it, [await] waits for its outcome.
 */
interface TelegramImporting {
	/**
	 * Begins the import for request; the TelegramImport it yields is the value to pass to await as
	 * started.
	 */
	suspend fun start(request: TelegramImportRequest): TelegramWrite<TelegramImport>

	/**
	 * Suspends until [started] reaches a terminal state and returns the outcome.
	 * [progress] receives intermediate states of the import; by default it does nothing.
	 */
	suspend fun await(
		started: TelegramImport,
		progress: (TelegramImport) -> Unit = {},
	): TelegramImportOutcome
}
