/*
 * Tracks the external agents linked to a group room and lets the member add or remove links, all
 * through one state flow. reload fills the list, loadChoices adds the member's integrations,
 * select stores one pickable link id, and add and remove run through act before reloading on
 * success. follow hands reload to LiveRefresh as the callback for messenger sync events. follow,
 * reload and loadChoices return early unless served is true.
 */
package life.lifeos.feature.roomdetails.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.RoomExternalAgent
import life.lifeos.core.contracts.RoomExternalAgentList
import life.lifeos.core.contracts.RoomExternalAgentSection
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SyncTopic
import life.lifeos.core.sync.addRoomExternalAgent
import life.lifeos.core.sync.removeRoomExternalAgent
import life.lifeos.core.sync.roomExternalAgents
import life.lifeos.feature.roomdetails.rules.ExternalAgentChoiceSection
import life.lifeos.feature.roomdetails.rules.ExternalAgentChoices

/**
 * Linked external agents in a group room, with their own load and action
 * failures kept apart from the room's.
 */
class GroupExternalAgentsModel internal constructor(
    val details: RoomDetailsModel,
) {
    private val live = LiveRefresh(details.services.sync)

    data class State(
        val list: RoomExternalAgentList? = null,
        val failure: ApiError? = null,
        /** Loaded by [loadChoices]. */
        val integrations: List<HermesIntegration>? = null,
        val selected: String? = null,
        val actionFailure: ApiError? = null,
    ) {
        // Empty until a list has loaded, so callers can iterate without a null check.
        val sections: List<RoomExternalAgentSection>
            get() = list?.sections ?: emptyList()

        // Stays empty until integrations load; the list may still be null here and is passed to
        // ExternalAgentChoices.of as it is.
        val choices: List<ExternalAgentChoiceSection>
            get() = integrations?.let { ExternalAgentChoices.of(it, list) } ?: emptyList()

        /**
         * True if the LifeOS add entry is not shown and some link can still be
         * added to the group.
         */
        fun offersAddOwn(lifeosAddShown: Boolean): Boolean =
            !lifeosAddShown && list?.addableLinkIds.orEmpty().isNotEmpty()

        /** The linked agent behind [linkId], with its owning section. */
        fun agent(linkId: String): Pair<RoomExternalAgentSection, RoomExternalAgent>? =
            sections.firstNotNullOfOrNull { section ->
                section.agents.firstOrNull { it.linkId == linkId }?.let { section to it }
            }
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** Only group rooms on servers that support agent integration groups. */
    val served: Boolean
        get() = details.access?.isGroup == true &&
            ServerFeature.AgentIntegrationGroups in details.services.serverFeatures.value

    /** Reloads on messenger sync events while served. */
    suspend fun follow() {
        if (!served) return
        // The key is built from the room id, so it differs for each room.
        live.follow("room-external-agents:${details.roomId}", setOf(SyncTopic.Messenger)) {
            reload()
        }
    }

    suspend fun reload() {
        if (!served) return
        // details.read yields null on failure after calling onFailure, so the failure is stored
        // and the previous list is kept.
        val loaded = details.read(
            event = "room_external_agents_failed",
            onFailure = { failure -> mutableState.update { it.copy(failure = failure) } },
        ) { details.services.messenger.roomExternalAgents(details.roomId) } ?: return
        // A successful load clears any earlier load failure.
        mutableState.update { it.copy(list = loaded, failure = null) }
    }

    /** Loads the member's agent integrations for the link choices. */
    suspend fun loadChoices() {
        if (!served) return
        // The list is loaded first when missing, because choices are computed against it.
        if (state.value.list == null) reload()
        // A failed integrations load is ignored here: onFailure does nothing and integrations keep
        // their previous value.
        val integrations = details.read(
            event = "hermes_integrations_failed",
            onFailure = { },
        ) { details.agentsApi.integrations() } ?: return
        mutableState.update { it.copy(integrations = integrations) }
    }

    fun select(linkId: String?) {
        details.dismissFailure()
        // Only pickable agents count, so any other id, or null, clears the selection; with
        // pickable links a and b, select("c") leaves selected null.
        val pickable = state.value.choices.flatMap { it.agents }
            .filter { a -> a.pickable }
            .map { a -> a.linkId }
        mutableState.update {
            it.copy(selected = linkId?.takeIf(pickable::contains), actionFailure = null)
        }
    }

    fun forget() = mutableState.update { it.copy(actionFailure = null) }

    /** Returns true on success. Clears the committed selection. */
    suspend fun add(): Boolean {
        // With nothing selected, no request is sent and the result is false.
        val linkId = state.value.selected ?: return false
        val added = act(failureEvent = "room_external_agent_add_failed") {
            details.services.messenger.addRoomExternalAgent(details.roomId, linkId)
        }
        if (added) {
            // The selection is cleared only on success, so after a failure it remains for another
            // try.
            mutableState.update { it.copy(selected = null) }
            reload()
        }
        return added
    }

    /** Returns true on success. */
    suspend fun remove(linkId: String): Boolean {
        val removed = act(failureEvent = "room_external_agent_remove_failed") {
            details.services.messenger.removeRoomExternalAgent(details.roomId, linkId)
        }
        if (removed) reload()
        return removed
    }

    private suspend fun act(
        failureEvent: String,
        work: suspend () -> Unit,
    ): Boolean {
        // Any earlier action failure is cleared before the new attempt.
        forget()
        val done = details.perform(failureEvent) { work() }
        if (!done) {
            // On failure, the room failure as left by perform is copied into actionFailure so it
            // shows apart from the room's own.
            mutableState.update { it.copy(actionFailure = details.failure.value) }
        }
        return done
    }
}
