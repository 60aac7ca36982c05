/*
 * Wire payload carrying one realtime delivery status under the serialized key "status".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealtimeDeliveryHealth(
    @SerialName("status")
    val status: RealtimeDeliveryHealthStatus,
)
