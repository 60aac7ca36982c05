/*
 * Carries one chat ID as a string, serialized under the JSON key chatId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CompanyTelegramChatStatusRequest(@SerialName("chatId") val chatId: String)
