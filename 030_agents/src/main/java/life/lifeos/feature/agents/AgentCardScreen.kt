/*
 * Shows one agent's detail screen. A route-scoped AgentsModel loads just that agent while the
 * screen is visible, and the composable picks the agent out of the model's state by id. Depending
 * on the model's phase it renders a skeleton, a failure view or the action card. Each action row
 * calls into the shared model, and AgentsOverlays is drawn on top of the whole screen. The failure
 * view retries by calling startOne again on the same model.
 */
package life.lifeos.feature.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.WhileVisible
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.AgentRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

/** Role of the agent card's route model, kept apart from the library's. */
private const val AGENT_CARD_ROLE = "agent-card"

/**
 * The per-agent card, an [life.lifeos.core.navigation.AgentRoute] destination. Shares [AgentsModel]
 * with the library so open/prompt/rename/delete behave identically; a missing agent pops back.
 */
@Composable
fun AgentCardScreen(route: AgentRoute, services: AgentsServices) {
    // Keyed by route and AGENT_CARD_ROLE, so this model stays distinct from the one the library
    // screen holds, even for the same agent.
    val model =
        rememberRouteModel(route, role = AGENT_CARD_ROLE) { AgentsModel(services) }
    val state by model.state.collectAsStateWithLifecycle()
    // Linear search by id over the loaded list; null whenever no loaded agent has route.agentId,
    // whatever the phase.
    val agent = state.agents.firstOrNull { it.id == route.agentId }
    // Hands WhileVisible this agent's startOne as the start action and stop as the end action,
    // both bound to this model.
    WhileVisible(model, { model.startOne(route.agentId) }, model::stop)
    // If the fetch settles with no such agent (deleted / never existed), drop back.
    LaunchedEffect(state.phase, agent == null) {
        // Both conditions are needed, because checking only agent == null would pop during Loading
        // or Failed, before any list has arrived. navigator is nullable, so without one the screen
        // stays, showing a header over an empty body.
        if (state.phase == AgentsModel.Phase.Ready && agent == null) services.navigator?.back()
    }
    Column(modifier = Modifier.fillMaxSize().background(Palette.canvas)) {
        // Falls back to the generic agents title while the agent is not in state.
        ScreenHeader(title = agent?.name ?: text(StringKeys.navigationAgents))
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).readableColumn().padding(Spacing.step4),
        ) {
            // Ready with a null agent renders nothing here; the effect above is what leaves the
            // screen in that case.
            when (val phase = state.phase) {
                AgentsModel.Phase.Loading -> RowSkeletons(text(StringKeys.messengerAgentsLibraryLoading), rows = 2)
                is AgentsModel.Phase.Failed -> CardFailed(phase, model, route.agentId)
                AgentsModel.Phase.Ready -> if (agent != null) AgentCard(agent = agent, model = model)
            }
        }
    }
    // Overlays are not gated on the agent existing, so they still render after it is gone.
    AgentsOverlays(state = state, model = model)
}

@Composable
private fun CardFailed(phase: AgentsModel.Phase.Failed, model: AgentsModel, agentId: String) {
    // This scope is tied to the failure view, so a launched retry is cancelled if the view leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Connection failures get the offline notice and return early. Any other error falls through
    // to the generic failure state, with its localized message substituted into the title as
    // "error".
    if (isConnectionFailure(phase.error)) {
        OfflineNotice("agent-card-offline", retry = { scope.launch { model.startOne(agentId) } })
        return
    }
    EmptyState(
        icon = IconName.ALERT,
        title = text(StringKeys.messengerAgentsLibraryLoadFailed, mapOf("error" to LocalLocalizer.current.message(phase.error))),
        testId = "agent-card-retry",
        actionTitle = text(StringKeys.commonRetry),
        onAction = { scope.launch { model.startOne(agentId) } },
    )
}

@Composable
fun AgentCard(agent: AgentSummary, model: AgentsModel) {
    // Rooms are collected here because model.look needs them, together with the agent, to choose
    // the header row's appearance.
    val rooms by model.services.rooms.collectAsStateWithLifecycle()
    SectionCard {
        AgentRowLabel(
            look = model.look(agent, rooms),
            title = agent.name,
            caption = text(agent.status.textKey),
            captionTone = agent.status.tone,

        )
        // Rows only forward the agent to the model; the card itself holds no state.
        ListRow(
            title = text(StringKeys.messengerAgentsRowOpenChat, mapOf("title" to agent.name)),
            testId = "agent-card-open",
            onClick = { model.open(agent) },
            trailing = RowTrailing.Chevron,
        )
        ListRow(
            title = text(StringKeys.messengerAgentsRowPrompt),
            testId = "agent-card-prompt",
            onClick = { model.prompt(agent) },
            trailing = RowTrailing.Chevron,
        )
        ListRow(
            title = text(StringKeys.messengerAgentsRowRename),
            testId = "agent-card-rename",
            onClick = { model.rename(agent) },
            trailing = RowTrailing.Chevron,
        )
        // Delete asks the model for confirmation instead of deleting directly. If the agent then
        // drops out of a Ready state, the check in AgentCardScreen pops the screen.
        ListRow(
            title = text(StringKeys.agentsDeleteAction),
            testId = "agent-card-delete",
            onClick = { model.confirmDelete(agent) },
            leading = RowLeading.Icon(IconName.TRASH),
            tone = RowTone.Danger,
        )
    }
}
