package life.lifeos.feature.mail.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.contracts.MailAccountState
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.overview.MailAccess
import life.lifeos.feature.mail.overview.MailOverviewState

/**
 * The Mail settings body, built from a `SectionCard` of `ListRow`s. Shown
 * only when mail access is granted. Each mailbox account renders as an
 * account-glyph [ListRow]; connect / reauth / disconnect ride a trailing
 * [RowTrailing.Button] / a [RowLeading.Icon] / a [RowTone.Danger] tone.
 */
@Composable
fun MailSettingsContent(state: MailOverviewState, actions: MailSettingsActions) {
  // Nothing renders, not even the card, unless access is Granted.
  if (state.access != MailAccess.Granted) return
  Column(
    modifier = Modifier.testTag("settings-mail"),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    SectionCard(title = text(StringKeys.mailSettingsTitle)) {
      // With no accounts, a single row carries the Add button under the same
      // "mail-settings-connect" tag as the connect row below, so that tag finds the connect action
      // in both layouts.
      if (state.accounts.isEmpty()) {
        EmptyRow(actions)
      } else {
        state.accounts.forEach { account ->
          accountRows(account, actions)
        }
        // Passing null to connect means no address is preset. The remember key rebuilds the click
        // lambda only when actions changes.
        ListRow(
          title = text(StringKeys.mailSettingsConnect),
          testId = "mail-settings-connect",
          onClick = remember(actions) { { actions.connect(null) } },
          leading = RowLeading.Icon(IconName.PLUS),
        )
      }
    }
  }
}

@Composable
private fun EmptyRow(actions: MailSettingsActions) {
  ListRow(
    title = text(StringKeys.mailSettingsTitle),
    testId = "mail-settings-empty",
    onClick = null,
    sub = text(StringKeys.mailSettingsEmpty),
    trailing = RowTrailing.Button(
      title = text(StringKeys.nativeSourcesAdd),
      testId = "mail-settings-connect",
      onClick = remember(actions) { { actions.connect(null) } },
    ),
  )
}

/**
 * One connected mailbox: an account glyph as the leading [RowLeading.Icon],
 * the address as the headline, and a re-auth hint as the supporting line when
 * the account is not connected. Reauth (only when needed) and Disconnect ride
 * as additional [ListRow]s.
 */
@Composable
private fun accountRows(
  account: MailAccount,
  actions: MailSettingsActions,
) {
  // Any state other than Connected counts as needing reauth, not just one specific failure state.
  val needsReauth = account.state != MailAccountState.Connected
  // Account row: non-interactive; only the status line varies when the
  // account needs re-auth.
  ListRow(
    title = account.address,
    testId = "mail-settings-account-${account.id}",
    onClick = null,
    sub = if (needsReauth) text(StringKeys.mailSettingsReauth) else null,
    leading = RowLeading.Icon(IconName.MAIL),
  )
  if (needsReauth) {
    // Reauth goes through the same connect action as adding, but passes the existing address
    // instead of null.
    ListRow(
      title = text(StringKeys.mailReauthAction),
      testId = "mail-settings-reauth-${account.id}",
      onClick = remember(actions, account) { { actions.connect(account.address) } },
      leading = RowLeading.Icon(IconName.REFRESH),
    )
  }
  // Disconnect is offered for every account, including ones that still need reauth.
  ListRow(
    title = text(StringKeys.mailSettingsDisconnect),
    testId = "mail-settings-disconnect-${account.id}",
    onClick = remember(actions, account) { { actions.disconnect(account) } },
    leading = RowLeading.Icon(IconName.UNLINK),
    tone = RowTone.Danger,
  )
}
