/*
 * Renders one invitation as a row with the invited email, a formatted status line, and a trailing
 * slot that holds either a spinner or an overflow menu of the actions the invitation's state
 * allows. InvitationRow reads the model's single busyId. InvitationMenu turns a picked action into
 * a coroutine that calls model.perform. While any request is in flight, the busy row shows the
 * spinner and every other row's menu is disabled.
 */
package life.lifeos.feature.settings.personal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.Invitation
import life.lifeos.core.contracts.InvitationState
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys

@Composable
internal fun InvitationRow(invitation: Invitation, model: InvitationsModel) {
    val format = rememberTimeFormat()
    // The state carries one busyId for the whole list, so this value drives both the spinner here
    // and the enabled flag on every sibling menu.
    val busyId = model.state.collectAsStateWithLifecycle().value.busyId
    // Recomputed whenever the invitation or the time format changes.
    val status = remember(invitation, format) { format.invitationStatus(invitation) }
    // The actions depend only on the invitation state; an empty list leaves the trailing slot
    // blank.
    val actions = InvitationAction.Companion.available(invitation.state)
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.actionRowHeight)
            .padding(start = Spacing.step4, end = Spacing.step1)
            .testTag("invitation-row"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column whatever width the trailing slot leaves, so a long
        // email is elided instead of pushing the menu off the row.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
            horizontalAlignment = Alignment.Start,
        ) {
            // Middle elision keeps both the local part and the domain
            // of the invited email legible.
            LifeOSText(
                invitation.email,
                TextStyle.LabelXl,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.MiddleEllipsis,
            )
            LifeOSText(
                status,
                TextStyle.Label,
                color =
                    if (invitation.state == InvitationState.Accepted) {
                        Palette.presenceOnline
                    } else {
                        Palette.inkMuted
                    },
            )
        }
        when {
            // Only this row's spinner while its request is in flight;
            // siblings keep showing their menus but can't be
            // triggered until the flight lands.
            busyId == invitation.id ->
                Box(Modifier.size(Metrics.iconButtonSize), contentAlignment = Alignment.Center) {
                    Spinner()
                }
            // enabled is true only when nothing is busy: with busyId "b" and this row "a", the
            // menu shows but is disabled, and with busyId null it can be opened.
            actions.isNotEmpty() ->
                InvitationMenu(invitation, actions, model, enabled = busyId == null)
        }
    }
}

@Composable
private fun InvitationMenu(
    invitation: Invitation,
    actions: List<InvitationAction>,
    model: InvitationsModel,
    enabled: Boolean,
) {
    val scope = rememberCoroutineScope()
    // Expansion is local to this row's composition and is not kept in the model.
    var expanded by remember { mutableStateOf(false) }
    // Titles are resolved once per composition, and getValue cannot miss because the map keys are
    // exactly the actions iterated below.
    val titles = actions.associateWith { text(it.titleKey) }
    Box {
        IconButton(
            IconName.MORE_VERTICAL,
            label = text(StringKeys.nativeSettingsInvitationActions),
            testId = "invitations-row-menu",
            onClick = { expanded = true },
            tint = Palette.inkSecondary,
            enabled = enabled,
        )
        ActionMenu(expanded, onDismiss = { expanded = false }) {
            // Items follow the order of the actions list, and only Revoke is styled as
            // destructive.
            actions.forEach { action ->
                MenuItem(
                    MenuItemText(
                        title = titles.getValue(action),
                        destructive = action == InvitationAction.Revoke,
                    ),
                    testId = "invitation-${action.rawValue}",
                    onClick = {
                        expanded = false
                        scope.launch { model.perform(action, invitation) }
                    },
                )
            }
        }
    }
}
