/*
 * Serializable payload with one required clientRequestId and optional contact, phone, username and
 * nested found values.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every optional field defaults to null, so decoding accepts JSON that leaves those keys out.
 */
@Serializable
data class OpenTelegramChat(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("contact")
    val contact: String? = null,
    @SerialName("found")
    val found: OpenTelegramChatFound? = null,
    @SerialName("phone")
    val phone: String? = null,
    @SerialName("username")
    val username: String? = null
)
