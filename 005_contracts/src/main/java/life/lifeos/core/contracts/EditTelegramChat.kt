/*
 * Serializable payload for changing a Telegram chat's title or about text; only clientRequestId is
 * required, and the other fields default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EditTelegramChat(
    @SerialName("about")
    val about: String? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("title")
    val title: String? = null,
)
