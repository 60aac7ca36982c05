/*
 * Holds a bootstrap token and claim URL as plain strings, serialized under JSON keys identical to
 * their property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HermesIntegrationBootstrapToken(
    @SerialName("bootstrapToken")
    val bootstrapToken: String,
    @SerialName("claimUrl")
    val claimUrl: String,
)
