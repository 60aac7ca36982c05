/*
 * Shows the group settings sheet for one remote Agent seat, identified by linkId and read from the
 * state of GroupExternalAgentsModel. The seat is looked up again on each state emission, and each
 * lookup yields its section and agent. Those pick the shown name and avatar, and choose between
 * the owner view and the member view. The owner view adds a removal button. The shared busy flow
 * in details drives that button's progress display and stops the sheet from being dismissed. A
 * successful remove closes the sheet.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomExternalAgent
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.messenger.RoomExternalAgents
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.GroupExternalAgentsModel

/**
 * Settings sheet for a remote Agent's group seat. A member sees only its owner,
 * while the owner may remove that seat.
 */
@Composable
fun ExternalAgentGroupSheet(
    external: GroupExternalAgentsModel,
    linkId: String,
    onClose: () -> Unit,
) {
    val state by external.state.collectAsStateWithLifecycle()
    // Looked up by id on every state change, so the sheet closes once the seat is gone.
    val found = state.agent(linkId)
    if (found == null) {
        // Keyed on linkId, so onClose runs once when the seat goes missing, not on every
        // recomposition; the early return skips building the sheet without a seat.
        LaunchedEffect(linkId) { onClose() }
        return
    }
    // The section carries the integration, which supplies the name fallback, the subtitle label
    // and the avatar id.
    val (section, agent) = found
    val localizer = LocalLocalizer.current
    // This resolved name fills the "agent" placeholder in the sheet title and is also the row
    // title and avatar name.
    val name = RoomExternalAgents.name(agent.displayName, section.integration, localizer)
    val busy by external.details.busy.collectAsStateWithLifecycle()
    val head = SheetHead(
        title = text(
            StringKeys.nativeAgentIntegrationsGroupSettingsLabel,
            mapOf("agent" to name),
        ),
    )
    // Runs when the sheet first composes and again only if the model or linkId change.
    LaunchedEffect(external, linkId) { external.forget() }
    // While busy is true, dismissible is false, so the sheet cannot be swiped or tapped away
    // during a pending action.
    LifeOSSheet(
        onDismiss = onClose,
        modifier = Modifier.testTag("group-external-agent-settings"),
        head = head,
        dismissible = !busy,
    ) { sheet ->
        Column(modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
            SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
                ListRow(
                    title = name,
                    testId = "group-external-agent-name",
                    onClick = null,
                    sub = RoomExternalAgents.label(section.integration, localizer),
                    leading = RowLeading.Avatar(PersonAvatar.agent(section.integration.id, name, null)),
                )
            }
            SectionHeader(text(StringKeys.nativeAgentIntegrationsGroupReplyTitle))
            // Ownership alone decides the layout: owners get the fixed reply switch plus removal,
            // members get the owner row.
            if (agent.ownedByViewer) {
                OwnerReply()
                // Success closes through the sheet's own handle; if the state drops the seat
                // first, the missing-seat branch above calls onClose instead.
                Removal(external, linkId, onRemoved = { sheet.close() })
            } else {
                MemberReply(agent)
            }
        }
    }
}

@Composable
private fun Removal(external: GroupExternalAgentsModel, linkId: String, onRemoved: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busy by external.details.busy.collectAsStateWithLifecycle()
    val state by external.state.collectAsStateWithLifecycle()
    // A non-null actionFailure is shown as an inline error directly above the remove button.
    state.actionFailure?.let { failure ->
        val localizer = LocalLocalizer.current
        InlineStatus(
            text = localizer.message(failure),
            modifier = Modifier.padding(horizontal = Spacing.step4),
            tone = InlineStatusTone.Error,
        )
    }
    // The click launches in this composable's scope; only a true result from remove closes the
    // sheet, so on false the sheet stays open and any actionFailure stays visible.
    LifeOSButton(
        title = text(StringKeys.nativeAgentIntegrationsGroupRemove),
        modifier = Modifier.padding(Spacing.step4),
        testId = "group-external-agent-remove",
        kind = ButtonKind.Danger,
        busy = busy,
        fullWidth = true,
        onClick = { scope.launch { if (external.remove(linkId)) onRemoved() } },
    )
}

@Composable
private fun OwnerReply() {
    // A seat the viewer owns replies only through its mention path; the
    // paragraph states that limit instead of hiding it.
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
        // Always checked and ignores taps, so owners see the reply state but cannot toggle it
        // here.
        Switch(checked = true, onCheckedChange = {})
    }
    ListParagraph(text(StringKeys.nativeAgentIntegrationsGroupReplyOwnHint))
}

@Composable
private fun MemberReply(agent: RoomExternalAgent) {
    // A member sees who owns the seat but cannot change how it replies.
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
        // A null onClick leaves the row without a click action, and the owner's name fills the
        // "owner" placeholder in the subtitle.
        ListRow(
            title = text(StringKeys.nativeAgentIntegrationsGroupReplyOther),
            testId = "group-external-agent-reply-other",
            onClick = null,
            sub = text(StringKeys.nativeAgentIntegrationsGroupOwner, mapOf("owner" to agent.ownerName)),
        )
    }
}
