/*
 * Holds a group room's attached agents in a state flow and keeps them current. follow subscribes
 * to the Messenger and Agents sync topics under a per-room key and calls reload on each update.
 * reload fetches the list through details.read and records a failure without dropping the last
 * loaded list. Each remove or attach intent runs through details.perform and reloads only when it
 * reports success, while State derives ordering, loading and the capability checks from the list
 * plus the caller's RoomAccess.
 */
package life.lifeos.feature.roomdetails.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.AttachRoomAgent
import life.lifeos.core.contracts.RoomAgentKind
import life.lifeos.core.contracts.RoomAgentList
import life.lifeos.core.contracts.RoomAgentSummary
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.roomdetails.rules.RoomAccess
import life.lifeos.feature.roomdetails.rules.offersDmHistory

/**
 * Room agents of a group: the attached list, refresh, live follow, attach/remove,
 * the per-agent DM-history offer and the settings capability predicates.
 */
class GroupAgentsModel(
    val details: RoomDetailsModel,
) {
    private val live = LiveRefresh(details.services.sync)

    data class State(
        val list: RoomAgentList? = null,
        val failure: ApiError? = null,
    ) {
        /** Main agents first. */
        val agents: List<RoomAgentSummary>
            get() = (list?.agents.orEmpty()).sortedBy { it.kind != RoomAgentKind.Main }
        // True only before the first outcome; after a failure with no list, loading is false and
        // failure is set.
        val loading: Boolean get() = list == null && failure == null

        fun canRemove(access: RoomAccess): Boolean =
            access.manageable && (list?.canRemove == true)

        fun canAdd(access: RoomAccess): Boolean =
            access.manageable && (list?.canAdd == true || list?.canAddMain == true)

        /** Per-agent DM-history offer; only offered in groups. */
        fun offersDmHistory(agent: RoomAgentSummary, access: RoomAccess): Boolean =
            access.isGroup && (
                list?.offersDmHistory(agent, access.room.id) == true
                )
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    suspend fun follow() {
        // No access or a non-group room means nothing is followed.
        val access = details.access ?: return
        if (!access.isGroup) return
        live.follow(
            "room-agents:${details.roomId}",
            setOf(SyncTopic.Messenger, SyncTopic.Agents),
        ) { reload() }
    }

    suspend fun reload() {
        // On failure only failure is set, so a previously loaded list stays visible.
        val result = details.read(
            "room_agents_failed",
            { failure -> mutableState.update { it.copy(failure = failure) } },
        ) { details.settingsApi.roomAgents() } ?: return
        // Success replaces the whole state, which also clears any earlier failure.
        mutableState.value = State(list = result)
    }

    // -- Intents --

    suspend fun remove(agent: RoomAgentSummary) {
        // The caller's own main agent needs its own detach call; any other agent, main or not, is
        // detached by id.
        val ownMain = agent.kind == RoomAgentKind.Main && agent.roomId == details.services.ownMainRoomId()
        val removed = details.perform("room_agent_remove_failed") {
            if (ownMain) {
                details.settingsApi.detachOwnMainAgent()
            } else {
                details.settingsApi.detachAgent(agent.id)
            }
        }
        if (!removed) return
        reload()
    }

    suspend fun attachMain(): Boolean {
        val attached = details.perform("room_main_agent_attach_failed") {
            details.settingsApi.attachMainAgent()
        }
        if (attached) reload()
        return attached
    }

    suspend fun attach(agent: AgentSummary): Boolean {
        // The same scope string feeds keys.key and perform, so a given agent id and revision
        // always map to the same scope.
        val scope = "attach:${agent.id}:${agent.revision}"
        val input = AttachRoomAgent(
            clientRequestId = details.keys.key(scope),
            sourceAgentId = agent.id,
            sourceRevision = agent.revision,
        )
        val attached = details.perform("room_agent_attach_failed", scope) {
            details.settingsApi.attachAgent(input)
        }
        if (attached) reload()
        return attached
    }
}
