package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Telegram event: someone is typing, recording media, etc.
 */
@Serializable
public data class TelegramTyping(
    /** See [life.lifeos.core.contracts.TelegramTypingAction]. */
    @SerialName("action")
    public val action: TelegramTypingAction,
    @SerialName("expiresAt")
    public val expiresAt: String,
    @SerialName("peer")
    public val peer: String,
    @SerialName("senderName")
    @EncodeDefault
    public val senderName: String? = null,
    @SerialName("senderPeer")
    public val senderPeer: String,
)
