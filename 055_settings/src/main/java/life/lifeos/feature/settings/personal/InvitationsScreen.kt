/*
 * Renders the invitation screen: an email form for sending an invitation, placed above a
 * refreshable list of invitations already sent. One InvitationsModel, obtained per route, drives
 * both parts. The screen starts a load when that model enters composition and hands the same model
 * to the form and the list, which each collect its state flow on their own. Edits and sends go
 * back through editEmail and send, and load is re-run by pull-to-refresh and by the list
 * placeholder. The UI only reflects the resulting state, including haptic feedback tied to
 * sentCount and emailInvalid.
 */
package life.lifeos.feature.settings.personal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.FieldAccessories
import life.lifeos.core.designsystem.HeroIcon
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.HapticWhen
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SuccessNote
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.InvitationsApi
import life.lifeos.feature.settings.support.LoadPlaceholder
import life.lifeos.feature.settings.support.LoadableContent
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.SettingsScreenFrame

/**
 * The invitations screen.
 */
@Composable
fun InvitationsScreen(route: Route) {
  val services = LocalAppServices.current
  // The model is looked up by the route and the "invitations" key, and its API wrapper and
  // reporter are built from the app services in the current composition.
  val model = rememberRouteModel(route, "invitations") {
    InvitationsModel(InvitationsApi(services.api), SettingsReporter.of(services))
  }
  val state by model.state.collectAsStateWithLifecycle()
  // Keyed on the model, so the initial load runs once per model instance, restarts only if a
  // different model comes back, and is cancelled when the screen leaves composition.
  LaunchedEffect(model) { model.load() }

  // Keying the success haptic on a count rather than on the sent address means two sends to the
  // same email still register as a change.
  HapticOnChange(Haptic.Success, state.sentCount)
  HapticWhen(Haptic.Error, state.emailInvalid)

  SettingsScreenFrame("invitations") {
    ScreenHeader(text(StringKeys.settingsTabInvitations))

    // The form sits above the list, so it pulls down with the list's refresh.
    RefreshableBox(onRefresh = { model.load() }, modifier = Modifier.weight(1f)) {
      ScrollingForm {
        InvitationForm(model)
        InvitationList(model)
      }
    }
  }
}

@Composable
private fun InvitationForm(model: InvitationsModel) {
  val state by model.state.collectAsStateWithLifecycle()
  val scope = rememberCoroutineScope()
  // Remembered per scope and model, so the keyboard Send action and the button share one callback;
  // each call launches send in this form's scope, which cancels it if the form leaves composition.
  val send: () -> Unit = remember(scope, model) { { scope.launch { model.send() } } }

  Column(
    modifier = Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    HeroIcon(IconName.USER_PLUS)
    LifeOSText(
      text(StringKeys.settingsInvitationsTitle),
      TextStyle.Display,
      color = Palette.ink,
      textAlign = TextAlign.Center
    )
    LifeOSText(
      text(StringKeys.settingsInvitationsHint),
      TextStyle.BodyL,
      color = Palette.inkMuted,
      textAlign = TextAlign.Center
    )
  }

  state.sentTo?.let {
    SuccessNote(
      text(StringKeys.settingsInvitationsSent, mapOf("email" to it)),
      testId = "invitation-sent"
    )
  }

  LabeledField(text(StringKeys.settingsInvitationsEmailLabel)) {
    // Every keystroke goes to editEmail, and the field shows whatever email the model then holds,
    // so the model owns the text.
    LifeOSTextField(
      placeholder = text(StringKeys.authLoginEmailPlaceholder),
      text = state.email,
      onTextChange = model::editEmail,
      testId = "invitation-email",
      error = text(StringKeys.errorsInvalidEmail).takeIf { state.emailInvalid },
      keyboardOptions = KeyboardOptions(
        capitalization = KeyboardCapitalization.None,
        autoCorrect = false,
        keyboardType = KeyboardType.Email,
        imeAction = ImeAction.Send
      ),
      keyboardActions = KeyboardActions(onSend = { send() }),
      accessories = FieldAccessories(clearable = true)
    )
  }

  LifeOSButton(
    title = text(StringKeys.settingsInvitationsCreate),
    onClick = send,
    testId = "invitation-create",
    busy = state.sending,
    enabled = state.canSend,
    fullWidth = true
  )
}

/**
 * The sent invitations, or a note when there are none.
 */
@Composable
private fun InvitationList(model: InvitationsModel) {
  val state by model.state.collectAsStateWithLifecycle()
  val scope = rememberCoroutineScope()

  LoadableContent(
    state = state.invitations,
    placeholder = LoadPlaceholder(text(StringKeys.settingsInvitationsLoading), "invitations") {
      // The placeholder's retry runs the same load used for the first fetch and for
      // pull-to-refresh, launched in this list's scope.
      scope.launch { model.load() }
    }
  ) { invitations ->
    if (invitations.isEmpty()) {
      InfoNote(
        text(StringKeys.settingsInvitationsEmpty),
        modifier = Modifier.testTag("invitations-empty")
      )
    } else {
      SectionCard(title = text(StringKeys.nativeSettingsInvitationsSent)) {
        // One row per invitation, in the order the state holds them, and each row gets the shared
        // model.
        for (invitation in invitations) {
          InvitationRow(invitation, model)
        }
      }
    }
  }
}
