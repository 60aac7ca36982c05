/*
 * Serializable device access request; action goes through its own serializer, and a missing
 * command or deviceId decodes as null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class DeviceAccessRequest(
    @Serializable(with = DeviceAccessRequestActionSerializer::class)
    val action: DeviceAccessRequestAction,
    val command: String? = null,
    val deviceId: String? = null,
    val grant: DeviceAccessExecutionGrant,
    val operationId: String,
)
