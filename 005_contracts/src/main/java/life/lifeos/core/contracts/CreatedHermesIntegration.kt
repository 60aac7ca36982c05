/*
 * Serializable pairing of a HermesIntegration with an optional connectCode, which defaults to null
 * when omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class CreatedHermesIntegration(
    val connectCode: HermesConnectCode? = null,
    val integration: HermesIntegration,
)
