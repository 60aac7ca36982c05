/*
 * Serializable payload carrying one clientRequestId string under the serial name
 * "clientRequestId".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DisconnectTelegramAccount(
    @SerialName("clientRequestId")
    val clientRequestId: String,
)
