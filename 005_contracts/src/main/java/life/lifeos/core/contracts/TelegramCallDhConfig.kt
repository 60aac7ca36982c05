package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Diffie-Hellman parameters for a Telegram call.
 */
@Serializable
data class TelegramCallDhConfig(
    @SerialName("g") val g: Long,
    @SerialName("p") val p: String,
    @SerialName("version") val version: Long,
)
