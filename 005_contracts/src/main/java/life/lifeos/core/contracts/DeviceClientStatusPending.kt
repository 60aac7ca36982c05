/*
 * Represents a pending device client status as a serializable DeviceClientStatus variant with
 * device and tenant identifiers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The address is kept as raw JSON, so any shape is accepted; a missing stopNonce decodes as null.
 */
@Serializable
data class DeviceClientStatusPending(
    val address: JsonElement,
    val deviceId: String,
    val generation: Double,
    val stopNonce: String? = null,
    val tenantId: String
) : DeviceClientStatus
