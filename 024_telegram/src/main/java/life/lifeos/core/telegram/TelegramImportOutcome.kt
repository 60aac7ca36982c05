package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramImport
import life.lifeos.core.network.ApiError

/**
 * The terminal outcome of a Telegram import.
 */
sealed interface TelegramImportOutcome {
	/** The import finished; carries the final [TelegramImport]. */
	data class Done(val import: TelegramImport) : TelegramImportOutcome

	/** The import failed with [code] and, if known, the [error] behind it. */
	data class Failed(val code: String, val error: ApiError? = null) : TelegramImportOutcome
}
