package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Ambient peer presence plus who is currently typing in which chat.
 *
 * Both lists are decoded tolerantly.
 */
@Serializable
data class TelegramActivity(
    @SerialName("presence")
    @Serializable(with = TolerantListSerializer::class)
    val presence: List<TelegramPeerPresence>,
    @SerialName("typing")
    @Serializable(with = TolerantListSerializer::class)
    val typing: List<TelegramTyping>,
)
