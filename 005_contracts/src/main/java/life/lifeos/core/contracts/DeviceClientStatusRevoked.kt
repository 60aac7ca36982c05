/*
 * Revoked variant of DeviceClientStatus, serialized by kotlinx with fixed JSON field names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A missing stopNonce key decodes as null, and address keeps any raw JSON value as it is.
 */
@Serializable
public data class DeviceClientStatusRevoked(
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
