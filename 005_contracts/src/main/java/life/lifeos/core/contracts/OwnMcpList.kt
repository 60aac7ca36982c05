package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The registry listing.
 */
@Serializable
data class OwnMcpList(
  @SerialName("servers")
  val servers: List<OwnMcpServer>,
)
