package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A file carried by a Telegram wire operation: its [data] and its filename [name].
 */
@Serializable
public data class TelegramWireFile(
    @SerialName("data") val data: String,
    @SerialName("name") val name: String,
)
