/*
 * Serializable Telegram call request; each @SerialName pins its JSON key, so renaming a property
 * leaves the wire format unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestTelegramCall(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("gaHash")
    val gaHash: String,
    @SerialName("protocol")
    val protocol: TelegramCallProtocol,
    @SerialName("video")
    val video: Boolean,
)
