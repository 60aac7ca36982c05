/*
 * Builds the group's add-agents sheet, pairing an AgentPublicationModel made from the group's
 * agents (a multi-select list) with a GroupExternalAgentsModel (an exclusive outside-agent
 * picker). Effects start loading when the sheet enters composition. The two selections exclude
 * each other: toggling an own agent clears the outside pick, and picking an outside link clears
 * the own choices. The group's busy flag blocks dismissal and drives the action bar, and the
 * primary action submits whichever selection is active.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.AgentPublicationModel
import life.lifeos.feature.roomdetails.model.GroupAgentsModel
import life.lifeos.feature.roomdetails.model.GroupExternalAgentsModel

/**
 * The group's add-agents sheet: the viewer's attachable agents are the multi-select choices
 * ([AgentPublicationModel]); under them the outside agents are an exclusive picker. The submit
 * action attaches the chosen agents, or adds the chosen outside agent.
 */
@Composable
internal fun AgentPublicationSheet(
    agents: GroupAgentsModel,
    external: GroupExternalAgentsModel,
    onClose: () -> Unit,
) {
    // Keyed on agents, so a new GroupAgentsModel gives a fresh AgentPublicationModel, and the
    // effects keyed on model restart with it.
    val model = remember(agents) { AgentPublicationModel(agents) }
    val state by model.state.collectAsStateWithLifecycle()
    val outside by external.state.collectAsStateWithLifecycle()
    val busy by agents.details.busy.collectAsStateWithLifecycle()
    val failure by agents.details.failure.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()

    // Each effect launches its own coroutine, so the capability load, follow and followRoster run
    // side by side and none waits for another to return.
    LaunchedEffect(model) { model.loadCapability() }
    LaunchedEffect(model) { model.follow() }
    LaunchedEffect(model) { model.followRoster() }
    LaunchedEffect(external) { external.loadChoices() }

    val choices = outside.choices
    // This one flag picks both the button title and which submit path runs.
    val chosenOutside = outside.selected != null
    val sheetHead = SheetHead(
        title = text(StringKeys.agentsPublicationAdd),
        subtitle = agents.details.access?.room?.title,
    )

    // Dismissal clears the outside selection before calling onClose, so that pick is not kept
    // after the sheet goes. While busy the sheet cannot be dismissed.
    LifeOSSheet(
        onDismiss = { external.select(null); onClose() },
        style = SheetStyle(expanded = true),
        head = sheetHead,
        dismissible = !busy,
    ) { sheet ->
        val closeSheet = { if (!busy) sheet.close() }
        // weight with fill = false lets the list take at most the space left by the action bar and
        // scroll inside it, rather than always stretching.
        Column(modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
            // Own-agent content is hidden only when outside choices exist and the own list is
            // empty. With no outside choices it always shows, so its empty state and retry/create
            // recovery stay reachable.
            if (choices.isEmpty() || !state.empty) {
                AgentPublicationContent(
                    state = state,
                    busy = busy,
                    calls = PublicationCalls(
                        onToggle = { agent ->
                            external.select(null) // clear any outside pick.
                            model.toggle(agent)
                        },
                        onToggleMain = { external.select(null); model.toggleMain() },
                        onAgree = model::agree,
                        recovery = PickerRecovery(
                            retry = { scope.launch { model.loadFirst() } },
                            create = { sheet.close(); agents.details.createAgent() },
                        ),
                    ),
                    onMore = { scope.launch { model.loadMore() } },
                )
            }
            // The outside picker always renders. Selecting a link first clears the own choices to
            // keep the two selections exclusive.
            ExternalAgentChoicesView(
                sections = choices,
                selected = outside.selected,
                busy = busy,
                onSelect = { linkId -> model.clearChoice(); external.select(linkId) },
            )
            // The group failure shows as one inline row only while nothing is refused.
            failure?.takeIf { state.refused.isEmpty() }?.let {
                InlineStatus(
                    text = localizer.message(it),
                    modifier = Modifier.testTag("group-agent-attach-error"),
                    tone = InlineStatusTone.Error,
                )
            }
        }
        // Title priority is busy, then an outside pick, then the own count; for example, three
        // chosen agents and no outside pick pass count 3. The button is enabled by either an
        // outside pick or state.canAttach.
        ActionBar(
            primary = ActionBarItem(
                title = when {
                    busy -> text(StringKeys.agentsPublicationBusy)
                    chosenOutside -> text(StringKeys.agentsPublicationSubmit)
                    else -> text(StringKeys.nativeRoomDetailsAddAgents, mapOf("count" to state.chosenCount))
                },
                testId = "group-agent-attach",
                onClick = {
                    scope.launch {
                        // Both calls return whether they succeeded. On false the sheet stays open
                        // with the selection intact, so the user can retry.
                        val done = if (chosenOutside) external.add() else model.attach()
                        if (done) sheet.close()
                    }
                },
            ),
            secondary = ActionBarItem(
                title = text(StringKeys.agentsPublicationCollapse),
                testId = "group-agent-collapse",
                onClick = closeSheet,
            ),
            busy = busy,
            enabled = chosenOutside || state.canAttach,
        )
    }
}
