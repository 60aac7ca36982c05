package life.lifeos.feature.mail.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.device.rememberExternalBrowser
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.overview.MailOverview

/**
 * The connect prompt: no account has signed in. Tapping opens the browser through
 * [rememberExternalBrowser] and signs the default account in.
 */
@Composable
fun MailConnectState(
    services: MailServices,
    overview: MailOverview,
    modifier: Modifier = Modifier,
) {
  // A null hint signs the default account in. The action lambda is keyed on connect, so
  // recomposition keeps one instance.
  val connect = rememberMailConnect(services, overview)
  EmptyState(
      icon = IconName.MAIL,
      title = text(StringKeys.mailConnectTitle),
      testId = "mail-connect",
      modifier = modifier,
      message = text(StringKeys.mailConnectSub),
      actionTitle = text(StringKeys.mailConnectAction),
      onAction = remember(connect) { { connect(null) } },
  )
}

/**
 * The re-auth prompt: [address], named in the sentence, needs to sign in again. The
 * action signs that account back in.
 */
@Composable
fun MailReauthState(
    address: String,
    services: MailServices,
    overview: MailOverview,
    modifier: Modifier = Modifier,
) {
  val connect = rememberMailConnect(services, overview)
  // The action is keyed on address too, so a changed address yields a lambda that hints the new
  // account.
  EmptyState(
      icon = IconName.ALERT,
      title = text(StringKeys.mailReauthTitle),
      testId = "mail-reauth",
      modifier = modifier,
      message = text(StringKeys.mailReauthSub, mapOf("address" to address)),
      actionTitle = text(StringKeys.mailReauthAction),
      onAction = remember(connect, address) { { connect(address) } },
  )
}

/**
 * The failure prompt titled [title]; it offers a retry action only when [offerRetry].
 */
@Composable
fun MailFailedState(
    title: String,
    offerRetry: Boolean,
    retry: () -> Unit,
    modifier: Modifier = Modifier,
) {
  // retry is passed even when offerRetry is false; only the label is dropped then.
  EmptyState(
      icon = IconName.ALERT,
      title = title,
      testId = "mail-failed",
      modifier = modifier,
      actionIcon = IconName.REFRESH,
      actionTitle = if (offerRetry) text(StringKeys.mailListRetry) else null,
      onAction = retry,
  )
}

/**
 * "Connect / re-connect an account", bound to [overview]. The returned function starts a
 * sign-in with an optional login hint.
 */
@Composable
fun rememberMailConnect(services: MailServices, overview: MailOverview): (String?) -> Unit {
  val browser = rememberExternalBrowser()
  // One MailSignIn per services and overview pair; a new pair builds a new one with its own
  // MailConnect.
  val signIn = remember(services, overview) { MailSignIn(services, overview) }
  // The trailing Unit discards the Job, so callers cannot cancel or await the sign-in.
  return remember(signIn, browser) { { loginHint: String? -> signIn.start(browser, loginHint); Unit } }
}
