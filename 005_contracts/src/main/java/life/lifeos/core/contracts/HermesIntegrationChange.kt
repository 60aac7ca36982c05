/*
 * Serializable record wrapping a single HermesIntegration under the key integration.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HermesIntegrationChange(val integration: HermesIntegration)
