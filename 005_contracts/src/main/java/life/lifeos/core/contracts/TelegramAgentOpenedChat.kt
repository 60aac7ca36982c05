package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Result of opening a TelegramAgent account's assigned chat, (de)serialized by [TelegramAgentOpenedChatSerializer]. */
@Serializable(with = TelegramAgentOpenedChatSerializer::class)
public sealed interface TelegramAgentOpenedChat {
    /** A variant this SDK does not model, held as the raw wire object so it still round-trips. */
    public data class Unknown(public val raw: JsonElement) : TelegramAgentOpenedChat
}
