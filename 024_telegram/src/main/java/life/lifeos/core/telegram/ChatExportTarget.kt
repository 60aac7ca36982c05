package life.lifeos.core.telegram

/** A dialog peer paired with the account the export reads from. */
data class ChatExportTarget(val accountId: String, val peer: TelegramPeer.Account)
