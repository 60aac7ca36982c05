/*
 * Two composables let a user pick an external agent to add to a group room. ExternalAgentAddSheet
 * collects state and a busy flag from a GroupExternalAgentsModel and passes the choices to
 * ExternalAgentChoicesView. A tap on a row goes back through onSelect to external.select, and the
 * updated state.selected re-renders which row is checked. While busy, the rows are disabled, the
 * sheet cannot be dismissed and the collapse button does nothing.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.GroupExternalAgentsModel
import life.lifeos.feature.roomdetails.rules.ExternalAgentChoiceSection

@Composable
fun ExternalAgentChoicesView(
    sections: List<ExternalAgentChoiceSection>,
    selected: String?,
    busy: Boolean,
    onSelect: (String) -> Unit,
) {
    // With no sections nothing is drawn at all, including the trailing note paragraph.
    if (sections.isEmpty()) return
    val localizer = LocalLocalizer.current
    Column(Modifier.testTag("group-external-agent-picker")) {
        sections.forEach { section ->
            SectionHeader(IntegrationKinds.label(section.kind, section.name, localizer))
            SectionCard(Modifier.padding(horizontal = Spacing.step4)) {
                // A row is checked when its linkId equals selected, and it is clickable only when
                // nothing is busy and the agent is pickable. A blocked agent shows its block
                // reason as the subtitle.
                section.agents.forEach { agent ->
                    SelectionRow(
                        title = agent.name,
                        selected = agent.linkId == selected,
                        testId = "group-external-agent-choice",
                        onClick = { onSelect(agent.linkId) },
                        subtitle = agent.block?.let { it.reason.text() },
                        avatar = PersonAvatar.agent(section.integrationId, agent.name, null),
                        enabled = !busy && agent.pickable,
                    )
                }
            }
        }
        // The note appears once, after every section.
        ListParagraph(StringKeys.nativeAgentIntegrationsGroupAddNote.text())
    }
}

@Composable
fun ExternalAgentAddSheet(
    external: GroupExternalAgentsModel,
    onClose: () -> Unit,
) {
    val state by external.state.collectAsStateWithLifecycle()
    val busy by external.details.busy.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()
    // Keyed on the model instance, so it runs when the sheet first composes and again only if a
    // different model is passed. forget is called before loadChoices.
    LaunchedEffect(external) { external.forget(); external.loadChoices() }
    // On dismiss the selection is cleared with select(null) before the caller is told to close.
    LifeOSSheet(
        onDismiss = {
            external.select(null)
            onClose()
        },
        head = SheetHead(
            title = StringKeys.nativeAgentIntegrationsGroupAddOwn.text(),
            subtitle = external.details.access?.room?.title,
        ),
        dismissible = !busy,
    ) { screen ->
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
            // The enclosing column takes space without filling it, so a long list scrolls and the
            // action bar below stays on screen.
            ExternalAgentChoicesView(
                sections = state.choices,
                selected = state.selected,
                busy = busy,
                onSelect = external::select,
            )
            // The failure message sits under the choices, inside the scrolling area.
            state.actionFailure?.let { failure ->
                InlineStatus(
                    localizer.message(failure),
                    Modifier.testTag("group-agent-attach-error"),
                    InlineStatusTone.Error,
                )
            }
        }
        // Submit stays disabled until an agent is selected, and its label switches to the busy
        // text while busy. add runs in the composition's coroutine scope, and the sheet closes
        // only when add returns true. Otherwise it stays open so actionFailure can be shown.
        ActionBar(
            primary = ActionBarItem((if (busy) StringKeys.agentsPublicationBusy else StringKeys.agentsPublicationSubmit).text(), "group-agent-attach") {
                scope.launch { if (external.add()) screen.close() }
            },
            secondary = ActionBarItem(StringKeys.agentsPublicationCollapse.text(), "group-agent-collapse", onClick = { if (!busy) screen.close() }),
            busy = busy,
            enabled = state.selected != null,
        )
    }
}
