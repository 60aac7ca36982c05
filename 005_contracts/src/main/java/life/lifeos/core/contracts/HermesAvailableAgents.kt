package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The available agents listed for an integration.
 *
 * [listedAt] is optional and is always encoded, even when null.
 */
@Serializable
data class HermesAvailableAgents(
    @SerialName("agents") val agents: List<HermesAvailableAgent>,
    @SerialName("integrationId") val integrationId: String,
    @SerialName("listedAt") @EncodeDefault val listedAt: String? = null,
)
