/*
 * Models the serialized fields of an active device client status as one kind of
 * DeviceClientStatus, with each property written under the key given by its SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault on hubAddress makes the serializer write its default value even when it is left
 * unchanged, so encoded output always has that key.
 */
@Serializable
data class DeviceClientStatusActive(
  @SerialName("address")
  val address: String,
  @SerialName("agentPublicKey")
  val agentPublicKey: String,
  @SerialName("deviceId")
  val deviceId: String,
  @SerialName("generation")
  val generation: Double,
  @SerialName("hubAddress")
  @EncodeDefault
  val hubAddress: String = "10.77.0.1/32",
  @SerialName("hubEndpoint")
  val hubEndpoint: String,
  @SerialName("hubPublicKey")
  val hubPublicKey: String,
  @SerialName("publicKey")
  val publicKey: String,
  @SerialName("sshHostKey")
  val sshHostKey: String,
  @SerialName("tenantId")
  val tenantId: String,
) : DeviceClientStatus
