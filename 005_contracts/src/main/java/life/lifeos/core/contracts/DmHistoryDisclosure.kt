package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// What a DM-history grant discloses: the agent name and the audience size.
@Serializable
data class DmHistoryDisclosure(
    val agentName: String,
    val audienceSize: Double,
)
