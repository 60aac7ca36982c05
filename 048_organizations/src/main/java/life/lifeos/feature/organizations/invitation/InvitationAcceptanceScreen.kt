/*
 * Shows the invitation acceptance flow for one route. A model built from the route's token, the
 * environment and the ledger holds the state, and the screen collects that state and starts
 * acceptance from a launched effect. AcceptanceContent then picks what to draw from the current
 * outcome. A null outcome shows progress, an accepted one shows a success note, and a refused one
 * shows an error banner with an optional retry. Both finished outcomes end with the same continue
 * button, and a success haptic is tied to the accepted organization name.
 */
package life.lifeos.feature.organizations.invitation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticWhenPresent
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.SuccessNote
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.OrganizationInvitationRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.rules.AcceptanceLedger
import life.lifeos.feature.organizations.support.OrganizationsEnvironment

/**
 * Accepts the invitation as soon as the screen is shown, then reports the result
 * and offers a way to continue.
 *
 * A failure is shown as an error banner and offers a retry when the failure
 * allows one.
 */
@Composable
fun InvitationAcceptanceScreen(route: OrganizationInvitationRoute, environment: OrganizationsEnvironment, ledger: AcceptanceLedger<AcceptanceOutcome>) {
  val model = rememberRouteModel(route, "invitation-acceptance") {
    InvitationAcceptanceModel(token = route.token, environment = environment, ledger = ledger)
  }
  // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
  // screen redraws from the latest state on returning to the foreground.
  val state by model.state.collectAsStateWithLifecycle()

  // Accept automatically once the model is available.
  LaunchedEffect(model) { model.accept() }

  Column(Modifier.fillMaxSize().background(Palette.canvas)) {
    ScreenHeader(text(StringKeys.nativeOrganizationsInvitationTitle))
    // weight(1f) gives this column the height left after the header, so only the content scrolls
    // and the header stays fixed.
    Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
      Column(
        modifier = Modifier.formColumn().padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step4)
      ) {
        AcceptanceContent(state = state, model = model)
      }
    }
  }

  // The safe cast yields null for every outcome other than Accepted, including while acceptance is
  // still running, so a name is passed only after success.
  HapticWhenPresent(Haptic.Success, (state.outcome as? AcceptanceOutcome.Accepted)?.organizationName)
}

@Composable
private fun AcceptanceContent(state: InvitationAcceptanceModel.State, model: InvitationAcceptanceModel) {
  // The scope belongs to this composition, so a retry launched from the button is cancelled if
  // this content leaves the screen.
  val scope = rememberCoroutineScope()
  // The outcome stays null until the model reports a result, which is the case shown while accept
  // runs.
  when (val outcome = state.outcome) {
    // mergeDescendants makes the spinner and its label read as one accessibility element, and the
    // test tag targets that row.
    null -> Row(
      Modifier.semantics(mergeDescendants = true) {}.testTag("login-organization-invite-accepting"),
      horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Spinner()
      LifeOSText(text(StringKeys.authOrganizationInvitationAccepting), style = TextStyle.Body, color = Palette.inkSecondary)
    }
    is AcceptanceOutcome.Accepted -> {
      // The accepted organization name fills the "organization" argument of the localized message.
      SuccessNote(
        title = text(StringKeys.authOrganizationInvitationAccepted, arguments = mapOf("organization" to outcome.organizationName)),
        testId = "login-organization-invite-result"
      )
      ContinueButton(model)
    }
    is AcceptanceOutcome.Refused -> {
      val localizer = LocalLocalizer.current
      // The banner shares its test id with the success note, so a test can find the result without
      // knowing which outcome occurred.
      Banner(localizer.message(outcome.failure), tone = BannerTone.Error, testId = "login-organization-invite-result")
      // busy follows state.accepting, so the button shows progress while a retry runs and the
      // outcome is still Refused.
      if (outcome.failure.mayOfferRetry) {
        LifeOSButton(
          title = text(StringKeys.commonRetry),
          testId = "login-organization-invite-retry",
          kind = ButtonKind.Secondary,
          busy = state.accepting,
          fullWidth = true,
          onClick = { scope.launch { model.retry() } }
        )
      }
      // Continue is offered after a refusal too, so a refused invitation still lets the user leave
      // through the model.
      ContinueButton(model)
    }
  }
}

@Composable
private fun ContinueButton(model: InvitationAcceptanceModel) {
  // leave is passed as a method reference, so the model alone decides what continuing does.
  LifeOSButton(
    title = text(StringKeys.authInvitationToLifeOs),
    testId = "login-organization-invite-continue",
    fullWidth = true,
    onClick = model::leave
  )
}
