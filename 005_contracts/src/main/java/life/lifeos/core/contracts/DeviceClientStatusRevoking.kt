/*
 * Revoking device-client status payload: stopNonce defaults to null when absent, and address is
 * kept as untyped JSON.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class DeviceClientStatusRevoking(
    val address: JsonElement,
    val deviceId: String,
    val generation: Double,
    val stopNonce: String? = null,
    val tenantId: String
) : DeviceClientStatus
