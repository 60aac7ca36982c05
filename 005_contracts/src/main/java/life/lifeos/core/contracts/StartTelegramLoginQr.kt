/*
 * Holds the QR variant of starting a Telegram login, which carries only a client request id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartTelegramLoginQr(
    @SerialName("clientRequestId")
    val clientRequestId: String,
) : StartTelegramLogin
