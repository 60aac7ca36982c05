/*
 * Serializable payload holding one request id, written under the key clientRequestId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatTelegramCall(@SerialName("clientRequestId") val clientRequestId: String)
