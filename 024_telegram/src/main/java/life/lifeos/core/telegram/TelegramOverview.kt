package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.contracts.TelegramFolder

/** The Telegram overview (account + top folders) plus the isolated failure. Pure value. */
data class TelegramOverview(
    val status: TelegramAccountStatus? = null,
    val folders: List<TelegramFolder> = emptyList(),
    val failure: TelegramReadFailure? = null,
)
