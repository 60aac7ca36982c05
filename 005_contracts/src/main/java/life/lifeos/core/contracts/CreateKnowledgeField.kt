package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * `consent` по умолчанию `true` и всегда попадает в сериализованный вывод.
 */
@Serializable
data class CreateKnowledgeField(
    @SerialName("consent") @EncodeDefault val consent: Boolean = true,
    @SerialName("expiresAt") val expiresAt: String? = null,
    @SerialName("label") val label: String,
    @SerialName("roomIds") val roomIds: List<String>? = null,
    @SerialName("value") val value: String,
)
