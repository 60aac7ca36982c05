/*
 * Renders one pending group invitation as an invite row whose accept and decline actions launch
 * the inbox's decide call on the host's coroutine scope. One shared busy id drives both buttons'
 * state. The decide lambda and each action's perform lambda are remembered, so they are rebuilt
 * only when host, inbox or invitation change.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.DecideGroupInvitationDecision
import life.lifeos.core.contracts.GroupInvitation
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.InviteRow
import life.lifeos.core.designsystem.InviteRowActions
import life.lifeos.core.designsystem.InviteRowContent
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** One pending invitation, with accept / decline wired through `decide`. */
@Composable
internal fun InvitationRow(
    invitation: GroupInvitation,
    busy: String?,
    host: RegisterHost,
) {
    // The inbox is read here so it can serve as a remember key, and decide follows it if the model
    // hands out a different inbox.
    val inbox = host.model.invitations
    // Both action labels receive the title and name entries, while the subtitle is built with the
    // name alone.
    val names = mapOf("title" to invitation.room.title, "name" to invitation.inviter.displayName)

    // Rematerialised when any input does.
    val decide =
        remember(host, inbox, invitation) {
            { decision: DecideGroupInvitationDecision ->
                host.scope.launch { inbox.decide(invitation, decision) }
            }
        }

    // With busy "a" and invitation id "a", sending is true and enabled false; with busy "b", both
    // are false; with busy null, enabled is true and sending false.
    InviteRow(
        content =
            InviteRowContent(
                avatar = AvatarContent.Initials(invitation.room.title, invitation.room.id),
                title = invitation.room.title,
                sub = text(StringKeys.messengerInvitationRowInviter, mapOf("name" to invitation.inviter.displayName)),
            ),
        actions =
            InviteRowActions(
                decline =
                    ChatAction(
                        label = text(StringKeys.messengerInvitationRowDecline, names),
                        testId = "invitation-decline",
                        perform = remember(decide) { { decide(DecideGroupInvitationDecision.Decline) } },
                    ),
                accept =
                    ChatAction(
                        label = text(StringKeys.messengerInvitationRowAccept, names),
                        testId = "invitation-accept",
                        perform = remember(decide) { { decide(DecideGroupInvitationDecision.Accept) } },
                    ),
                sending = busy == invitation.id,
                enabled = busy == null,
            ),
        modifier = Modifier.testTag("invitation-row"),
    )
}
