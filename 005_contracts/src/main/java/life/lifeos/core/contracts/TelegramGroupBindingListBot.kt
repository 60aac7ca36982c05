/*
 * Serializable bot id and username carried inside a group binding list.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class TelegramGroupBindingListBot(
    val botId: String,
    val username: String,
)
