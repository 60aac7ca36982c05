/*
 * Carries one button in serialized form: text is required, while callbackData and url are
 * optional.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing callbackData or url keys decode as null through the defaults; a missing text key fails
 * decoding.
 */
@Serializable
data class TelegramWireButton(
    @SerialName("callbackData")
    val callbackData: String? = null,
    @SerialName("text")
    val text: String,
    @SerialName("url")
    val url: String? = null,
)
