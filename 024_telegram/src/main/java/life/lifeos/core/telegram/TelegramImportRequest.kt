package life.lifeos.core.telegram

/**
 * A request to import selected messages of a Telegram peer into a room.
 */
data class TelegramImportRequest(
	val roomId: String,
	val peer: String,
	/** The selected message ids. */
	val messageIds: List<Long>,
	/** The account to fetch through, or null if none is given. */
	val accountId: String? = null,
)
