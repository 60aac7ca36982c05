/*
 * Serializable record grouping a list of claimed agents, one skill and a trust string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HermesIntegrationClaim(
    val agents: List<HermesClaimedAgent>,
    val skill: HermesIntegrationClaimSkill,
    val trust: String,
)
