package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * One live agent activity shown in a room: a lightweight "who is working on what"
 * indicator, not the transcript.
 */
@Serializable
data class RoomAgentActivity(
    val activity: ExecutionActivity? = null,
    val kind: RoomAgentActivityKind,
    val startedAt: String,
)
