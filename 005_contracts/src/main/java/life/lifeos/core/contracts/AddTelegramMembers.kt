package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Adds LifeOS members and Telegram usernames to a chat; an empty list is sent as null. */
@Serializable
data class AddTelegramMembers(
    val clientRequestId: String,
    val memberUserIds: List<String>? = null,
    val usernames: List<String>? = null,
)
