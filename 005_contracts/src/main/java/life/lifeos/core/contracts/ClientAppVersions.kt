/*
 * Groups the Android and iOS version pairs with a required revision string and an optional
 * updatedAt string into one serializable record.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only updatedAt has a default, so android, ios and revision must be present when decoding.
 */
@Serializable
public data class ClientAppVersions(
  @SerialName("android") val android: ClientAppVersionPair,
  @SerialName("ios") val ios: ClientAppVersionPair,
  @SerialName("revision") val revision: String,
  @SerialName("updatedAt") @EncodeDefault val updatedAt: String? = null,
)
