package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A Telegram message-media capture reference: the media's [key] and whether it is [ready].
 */
@Serializable
data class TelegramMediaRef(
    @SerialName("key") val key: String,
    @SerialName("ready") val ready: Boolean,
)
