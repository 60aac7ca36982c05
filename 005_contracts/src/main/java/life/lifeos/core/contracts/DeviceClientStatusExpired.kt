/*
 * Defines the kotlinx-serializable expired DeviceClientStatus, binding each property to its JSON
 * key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A missing stopNonce decodes as null, while address keeps any JSON value as an untyped
 * JsonElement.
 */
@Serializable
data class DeviceClientStatusExpired(
    @SerialName("address")
    val address: JsonElement,
    @SerialName("deviceId")
    val deviceId: String,
    @SerialName("generation")
    val generation: Double,
    @SerialName("stopNonce")
    val stopNonce: String? = null,
    @SerialName("tenantId")
    val tenantId: String,
) : DeviceClientStatus
