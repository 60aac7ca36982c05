/*
 * Holds a Telegram failure's seconds count, serialized under the key "seconds".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramFailureDetails(@SerialName("seconds") val seconds: Long)
