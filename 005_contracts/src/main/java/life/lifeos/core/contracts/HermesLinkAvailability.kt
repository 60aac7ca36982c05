/*
 * Carries one availableToAgents flag as a data class that kotlinx.serialization can encode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HermesLinkAvailability(val availableToAgents: Boolean)
