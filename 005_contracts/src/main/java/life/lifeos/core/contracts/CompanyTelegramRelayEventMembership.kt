package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Bot membership update in a Telegram chat
@Serializable
data class CompanyTelegramRelayEventMembership(
    val botId: String,
    val canReadAllGroupMessages: Boolean,
    val chatId: String,
    val chatTitle: String? = null,
    @Serializable(with = TelegramGroupMemberStatusSerializer::class) val status: TelegramGroupMemberStatus,
    val updateId: Double,
) : CompanyTelegramRelayEvent
