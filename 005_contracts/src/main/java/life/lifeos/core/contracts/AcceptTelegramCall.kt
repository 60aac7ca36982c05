/*
 * Serializable payload for accepting a Telegram call; heartbeatSeconds may be left out of the
 * input and then decodes as null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AcceptTelegramCall(
    val clientRequestId: String,
    @SerialName("gB")
    val gB: String,
    val heartbeatSeconds: Double? = null,
    val protocol: TelegramCallProtocol,
)
