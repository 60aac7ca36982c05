/*
 * Serializable rejected variant of DeviceClientStatus that keeps address as raw JSON of any shape.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Input without stopNonce still decodes and leaves it null.
 */
@Serializable
data class DeviceClientStatusRejected(
    val address: JsonElement,
    val deviceId: String,
    val generation: Double,
    val stopNonce: String? = null,
    val tenantId: String,
) : DeviceClientStatus
