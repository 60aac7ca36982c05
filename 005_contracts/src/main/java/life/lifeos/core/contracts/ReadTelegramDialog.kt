/*
 * Holds a kotlinx-serializable pair: a required Long maxMessageId and an optional Double topicId,
 * which decoding fills with null when the key is absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReadTelegramDialog(
    @SerialName("maxMessageId")
    val maxMessageId: Long,
    @SerialName("topicId")
    val topicId: Double? = null,
)
