package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Device client status while the device is activating. */
@Serializable
data class DeviceClientStatusActivating(
    @SerialName("address")
    val address: JsonElement,
    @SerialName("deviceId")
    val deviceId: String, // Device identifier.
    @SerialName("generation")
    val generation: Double,
    @SerialName("stopNonce")
    val stopNonce: String? = null,
    @SerialName("tenantId")
    val tenantId: String, // Tenant identifier.
) : DeviceClientStatus
