/*
 * Holds a latest and a minimum version string for one client platform, both optional.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ClientAppVersionPair(
  @SerialName("latest") @EncodeDefault val latest: String? = null,
  @SerialName("minimum") @EncodeDefault val minimum: String? = null,
)
