/*
 * Holds two serializable flags for a company Telegram chat, membership and whether all group
 * messages can be read, each under its same-named JSON key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CompanyTelegramChatStatus(
    @SerialName("canReadAllGroupMessages")
    val canReadAllGroupMessages: Boolean,
    @SerialName("member")
    val member: Boolean,
)
