package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Spend of one agent. */
@Serializable
data class AgentSpend(
    val agentId: String,
    val spentCents: Double,
)
