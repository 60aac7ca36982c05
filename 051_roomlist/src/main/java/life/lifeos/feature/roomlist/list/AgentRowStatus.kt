package life.lifeos.feature.roomlist.list

import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.RoomAgentActivityKind
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Whether the room's agent is still being provisioned, decided only by the typed [AgentStatus].
 */
val RoomEntry.agentCreating: Boolean get() = agentStatus == AgentStatus.Provisioning

// ---- Pure presentation helpers ----

/** Resolve the live-activity status line key; unknown activity has none. */
internal fun agentStatusKey(kind: RoomAgentActivityKind): StringKey? = when (kind) {
    // Each known kind has its own key. The expression-bodied when must be exhaustive, so a new
    // activity kind will not compile until it is given a key or null.
    RoomAgentActivityKind.Queued -> StringKeys.nativeRoomListAgentQueued_vPcT2i0
    RoomAgentActivityKind.Thinking -> StringKeys.nativeRoomListAgentThinking_vPcT2i0
    RoomAgentActivityKind.Typing -> StringKeys.nativeRoomListAgentTyping_vPcT2i0
    RoomAgentActivityKind.Tool -> StringKeys.nativeRoomListAgentTool_vPcT2i0
    RoomAgentActivityKind.AwaitingInput -> StringKeys.nativeRoomListAgentAwaitingInput_vPcT2i0
    RoomAgentActivityKind.Stopping -> StringKeys.nativeRoomListAgentStopping_vPcT2i0
    is RoomAgentActivityKind.Unknown -> null
}
