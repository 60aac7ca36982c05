/*
 * Wraps a single typing action that is encoded and decoded through
 * SendTelegramTypingActionSerializer instead of a generated serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class SendTelegramTyping(
    @SerialName("action")
    @Serializable(with = SendTelegramTypingActionSerializer::class)
    val action: SendTelegramTypingAction,
)
