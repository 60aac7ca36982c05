/*
 * Renders the bottom of the Telegram group connect sheet: a gutter-padded column with consent text
 * and error statuses, followed by a Cancel and Submit button pair. Everything shown comes from the
 * passed ConnectSheetView. The composable keeps no state of its own and only forwards button
 * clicks to onCancel and onSubmit. While state.command.busy is true, Cancel is disabled and Submit
 * switches to its submitting label.
 */
package life.lifeos.core.featurekit.telegramgroups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetFooter
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

@Composable
internal fun ConnectFooter(
    state: ConnectSheetView,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
) {
    val localizer = LocalLocalizer.current
    // With no sheet kind provided, this falls back to SheetKind.Sheet, so a gutter value is always
    // available.
    val sheetKind = LocalSheetKind.current ?: SheetKind.Sheet
    val gutter = sheetKind.gutter
    // One flag drives both buttons, so Cancel cannot be pressed while a submit is in flight.
    val busy = state.command.busy

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Spacing.step3)
            .testTag("telegram-group-connect-footer"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the consent text and the statuses get the horizontal gutter. The SheetFooter below
        // sits outside this column.
        Column(
            modifier = Modifier.padding(horizontal = gutter),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = Alignment.Start,
        ) {
            // The bot username is filled into the consent string under the "username" placeholder.
            LifeOSText(
                text(
                    StringKeys.telegramGroupConsent,
                    mapOf("username" to state.botUsername),
                ),
                style = TextStyle.BodyS,
                modifier = Modifier.testTag("telegram-group-consent"),
                color = Palette.inkSecondary,
            )

            // A Missing problem gets its own message, and any other problem shows the disconnected
            // message under the same test tag. The error status below shows at most one failure,
            // with command failure first, then account, then agents. For example, when both
            // command and account failures are set, only the command one appears.
            state.account.problem?.let { problem ->
                InlineStatus(
                    text(
                        if (problem == DialogAccount.Problem.Missing)
                            StringKeys.telegramGroupAccountMissing
                        else
                            StringKeys.telegramGroupAccountDisconnected
                    ),
                    modifier = Modifier.testTag("telegram-group-account-missing"),
                    tone = InlineStatusTone.Error,
                )
            }
            (state.command.failure ?: state.account.failure ?: state.choice.agentsFailure)?.let { failure ->
                InlineStatus(
                    localizer.message(failure),
                    modifier = Modifier.testTag("telegram-group-connect-error"),
                    tone = InlineStatusTone.Error,
                )
            }
        }

        SheetFooter(modifier = Modifier.padding(top = Spacing.step1)) {
            LifeOSButton(
                text(StringKeys.commonCancel),
                onClick = onCancel,
                kind = ButtonKind.Secondary,
                enabled = !busy,
                modifier = Modifier.weight(1f),
                testId = "telegram-group-connect-cancel",
            )
            // Enabling depends only on accountId being non-null. Busy is passed as its own
            // argument and changes only the label here.
            LifeOSButton(
                text(
                    if (busy) StringKeys.telegramGroupSubmitting
                    else StringKeys.telegramGroupSubmit
                ),
                onClick = onSubmit,
                icon = IconName.AGENT_PLUS,
                busy = busy,
                enabled = state.account.accountId != null,
                modifier = Modifier.weight(1f),
                testId = "telegram-group-connect-submit",
            )
        }
    }
}
