/*
 * Shows the outcome of adding members to a Telegram group: one row per person who could not be
 * added, each with a localized reason, plus an optional row that leads to the group's invites
 * screen. The failure entries come in as NotAdded values, and each failure code is turned into
 * text through the current localizer. The done callback ends the step from both the header and the
 * invite row.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.telegram.TelegramGroupAccess
import life.lifeos.core.navigation.TelegramGroupRoute
import life.lifeos.core.navigation.TelegramGroupScreen
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.feature.telegramadmin.logic.NotAdded
import life.lifeos.feature.telegramadmin.model.GroupModel

/** Who couldn't be added, with their reason, and an invite offer where a failure allows one. */
@Composable
fun AddResultStep(
    model: GroupModel,
    access: TelegramGroupAccess,
    notAdded: List<NotAdded>,
    done: () -> Unit,
) {
    // The localizer is read once here because failureText takes it as a plain argument for every
    // row below.
    val localizer = LocalLocalizer.current
    // The navigator may be null. In that case the invite row below only calls done and pushes
    // nothing.
    val navigator = LocalAppServices.current.navigator

    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        // The header's action calls the same done callback that closes this step.
        StepHeader(text(StringKeys.telegramAddMemberTitle), done)

        // The column scrolls, so a long list of failures stays reachable below the header.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).formListColumn()
                .padding(top = Spacing.step3),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            SectionList(title = text(StringKeys.telegramAddMemberNotAdded), divided = true) {
                // Each entry gets a row with no click action. Its subtitle comes from the entry's
                // failure code rather than a fixed string.
                notAdded.forEach { who ->
                    ListRow(
                        title = who.title,
                        testId = "telegram-add-member-failed",
                        onClick = null,
                        sub = failureText(localizer, who.code),
                    )
                }
            }
            // Offered only when this account shows invites and some failure allows an invite instead.
            if (access.showsInvites && notAdded.any { it.invitesInstead }) {
                // Invitations are offered for the whole group, so one row covers every failure
                // that allows an invite.
                SectionList(divided = true) {
                    // Tapping the row first runs done, then pushes the invites screen for the peer
                    // and account carried by the group's route.
                    ListRow(
                        title = text(StringKeys.telegramAddMemberInviteInstead),
                        testId = "telegram-add-member-invite-instead",
                        leading = RowLeading.Icon(IconName.LINK),
                        onClick = {
                            done()
                            navigator?.push(TelegramGroupRoute(model.route.peer, TelegramGroupScreen.Invites, model.route.accountId))
                        },
                    )
                }
            }
        }
    }
}
