package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wrapper holding a single agent. */
@Serializable
data class RoomAgentResponse(@SerialName("agent") val agent: RoomAgentSummary)
