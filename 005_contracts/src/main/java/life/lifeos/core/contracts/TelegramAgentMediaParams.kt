/*
 * Serializable parameters locating one chat message by chat and message id, with an optional
 * account.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentMediaParams(
    val accountId: String? = null,
    val chatId: String,
    val messageId: Double
)
