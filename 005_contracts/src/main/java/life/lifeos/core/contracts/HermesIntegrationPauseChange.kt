/*
 * Wraps one HermesIntegration in a data class that kotlinx.serialization can encode and decode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HermesIntegrationPauseChange(val integration: HermesIntegration)
