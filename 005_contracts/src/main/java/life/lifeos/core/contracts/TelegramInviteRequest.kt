package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Запрос Telegram-приглашения по ссылке. */
@Serializable
data class TelegramInviteRequest(
    val clientRequestId: String,
    val link: String,
)
