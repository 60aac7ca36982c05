package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A Telegram account available to agents. */
@Serializable
public data class TelegramAgentAccount(
    @SerialName("accountId") val accountId: String,
    @SerialName("displayName") val displayName: String,
    @SerialName("primary") val primary: Boolean,
    @SerialName("savedChatId") @EncodeDefault val savedChatId: String? = null,
    @SerialName("username") @EncodeDefault val username: String? = null,
)
