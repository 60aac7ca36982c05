/*
 * Renders a room's external agents as a list gated on a server capability. It reads the advertised
 * server features and starts the model's follow only when AgentIntegrationGroups is present. It
 * then draws one titled list per section in the model's state, a retry note on failure, and an
 * optional add row. Row taps and the add row set two pieces of saveable local state, which choose
 * the sheet shown under the list; closing a sheet clears its state.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomExternalAgent
import life.lifeos.core.contracts.RoomExternalAgentSection
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.messenger.RoomExternalAgents
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.GroupExternalAgentsModel

/**
 * Group members' integrated agents: one header-and-rows list per integration.
 * Each row opens the agent's sheet; the final "Add agent" row opens the add sheet.
 *
 * The whole stack is hidden when the server doesn't advertise
 * `agent_integration_groups`.
 */
@Composable
fun GroupExternalAgentsSection(
    external: GroupExternalAgentsModel,
    lifeosAddShown: Boolean,
) {
    // Hidden-but-inert: while the capability is unadvertised, don't talk to the
    // route at all.
    val features by external.details.services.serverFeatures.collectAsStateWithLifecycle()
    val plannerOn = ServerFeature.AgentIntegrationGroups in features
    // Keyed on both the model and the flag, so the effect restarts whenever either changes and
    // follow is called again once the capability is advertised.
    LaunchedEffect(external, plannerOn) {
        if (plannerOn) external.follow()
    }
    // The early return comes after LaunchedEffect, so the effect stays in composition and can
    // react when the feature later turns on.
    if (!plannerOn) return

    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()
    val state by external.state.collectAsStateWithLifecycle()
    // Holds the linkId of the agent whose sheet is open, or null for none, and survives recreation
    // through rememberSaveable.
    var opened by rememberSaveable { mutableStateOf<String?>(null) }
    var adding by rememberSaveable { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        state.sections.forEach { section ->
            SectionList(
                title = RoomExternalAgents.label(section.integration, localizer),
            ) {
                section.agents.forEach { agent ->
                    ExternalAgentRow(
                        section = section,
                        agent = agent,
                        onOpen = { opened = agent.linkId },
                    )
                }
            }
        }
        // The failure note sits below any sections that did load. The retry runs in the
        // composition's scope, so it is cancelled if this section leaves composition.
        state.failure?.let { failure ->
            RetryNote(
                text = localizer.message(failure),
                actionTitle = text(StringKeys.conversationRoomAgentsRetry),
                testId = "group-external-agents-retry",
                onRetry = { scope.launch { external.reload() } },
            )
        }
        // Whether the add row appears is decided by the state together with the caller's
        // lifeosAddShown flag.
        if (state.offersAddOwn(lifeosAddShown)) {
            SectionList {
                RosterAction(
                    title = text(StringKeys.nativeAgentIntegrationsGroupAddOwn),
                    testId = "group-external-agent-add",
                    icon = IconName.AGENT_PLUS,
                    onClick = { adding = true },
                )
            }
        }
    }

    opened?.let { linkId ->
        ExternalAgentGroupSheet(
            external = external,
            linkId = linkId,
            onClose = { opened = null },
        )
    }
    if (adding) {
        ExternalAgentAddSheet(external = external, onClose = { adding = false })
    }
}

@Composable
private fun ExternalAgentRow(
    section: RoomExternalAgentSection,
    agent: RoomExternalAgent,
    onOpen: () -> Unit,
) {
    val localizer = LocalLocalizer.current
    val displayName = RoomExternalAgents.name(
        displayName = agent.displayName,
        integration = section.integration,
        localizer = localizer,
    )
    // An agent owned by the viewer gets the fixed own label. Any other agent gets a label whose
    // owner placeholder is filled from ownerName.
    val subtitle = if (agent.ownedByViewer) {
        text(StringKeys.nativeAgentIntegrationsGroupOwn)
    } else {
        text(
            StringKeys.nativeAgentIntegrationsGroupOther,
            mapOf("owner" to agent.ownerName),
        )
    }
    ListRow(
        title = displayName,
        testId = "group-external-agent-row",
        onClick = onOpen,
        sub = subtitle,
        leading = RowLeading.Avatar(
            PersonAvatar.agent(
                id = section.integration.id,
                name = displayName,
                revision = null,
            ),
        ),
        trailing = RowTrailing.Chevron,
    )
}
