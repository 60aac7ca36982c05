package life.lifeos.core.telegram

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.contracts.TelegramFolder

/** Cached account status and folders. */
@Serializable
data class TelegramStoredOverview(
    val status: TelegramAccountStatus,
    val folders: List<TelegramFolder>,
)
