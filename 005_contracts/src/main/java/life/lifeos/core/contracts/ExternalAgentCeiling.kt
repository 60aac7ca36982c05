/*
 * Serializable record of an external agent's limits: two flags, a delegation setting, and read and
 * write scope lists.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class ExternalAgentCeiling(
    val actOnBehalf: Boolean,
    val delegation: ExternalAgentDelegation,
    val groups: Boolean,
    val read: List<ExternalAgentScope>,
    val write: List<ExternalAgentScope>,
)
