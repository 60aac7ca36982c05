/*
 * Serializable payload that carries only the claim request identifier, under the key
 * claimRequestId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ClaimHermesIntegration(
    @SerialName("claimRequestId")
    public val claimRequestId: String
)
