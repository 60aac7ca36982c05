/*
 * Serializable request pairing a device's id and token with its tenant, and decoding needs all
 * three fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class DeviceClientStatusRequest(
    val deviceId: String,
    val deviceToken: String,
    val tenantId: String,
)
