package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single formatting entity.
 */
@Serializable
data class TelegramWireEntity(
    @SerialName("language")
    val language: String? = null,
    @SerialName("length")
    val length: Double,
    @SerialName("offset")
    val offset: Double,
    @SerialName("type")
    @Serializable(with = TelegramWireEntityTypeSerializer::class)
    val type: TelegramWireEntityType,
    @SerialName("url")
    val url: String? = null,
)
