/*
 * Renders the organization invite-by-email page and wires it to an InviteModel. InviteScreen gets
 * the model through rememberRouteModel, starts loading the organization, and passes the model to
 * InviteView. InviteView collects the model's state and maps it onto a form: the organization is
 * the subtitle, field edits go to editEmail, and the button and the keyboard's Send key both
 * launch send. While state.sending is true the field is disabled and the button shows busy, and a
 * failure appears as the field's error.
 */
package life.lifeos.feature.organizations.invite

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticWhenPresent
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.OrganizationInviteRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.OrganizationForm
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.PageHead
import life.lifeos.feature.organizations.support.PageSubmit

@Composable
fun InviteScreen(
    route: OrganizationInviteRoute,
    environment: OrganizationsEnvironment,
) {
    val model = rememberRouteModel(route, "organization-invite") {
        InviteModel(route, environment)
    }
    // Keyed on model, so loadOrganization runs when this effect first enters composition and again
    // only if a different model instance comes back; plain recomposition does not repeat it.
    LaunchedEffect(model) { model.loadOrganization() }
    InviteView(model)
}

@Composable
fun InviteView(model: InviteModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Remembered on scope and model so the same lambda is reused across recompositions. The
    // trailing Unit makes it return Unit instead of the Job from launch. send runs in the
    // composition's scope, so it is cancelled if InviteView leaves composition.
    val send = remember(scope, model) { { scope.launch { model.send() }; Unit } }
    OrganizationForm(
        head = PageHead(
            title = text(StringKeys.nativeOrganizationsInviteByEmail),
            testId = "settings-organization-invite-page",
            subtitle = state.organization,
        ),
        submit = PageSubmit(
            action = ActionBarItem(
                title = text(StringKeys.administrationInvitationsSubmit),
                testId = "settings-organization-invite-submit",
                onClick = send,
            ),
            busy = state.sending,
            enabled = state.canSend,
        ),
    ) {
        ListParagraph(text(StringKeys.nativeOrganizationsInviteLead))
        LabeledField(
            label = text(StringKeys.administrationInvitationsEmailLabel),
            modifier = Modifier.padding(
                start = Spacing.step4,
                top = Spacing.step2,
                end = Spacing.step4,
                bottom = Spacing.step4,
            ),
        ) {
            // The field is turned off while sending, so the address cannot change during a
            // request. onSend calls the same send lambda as the submit button.
            LifeOSTextField(
                placeholder = text(StringKeys.authLoginEmailPlaceholder),
                text = state.email,
                onTextChange = model::editEmail,
                testId = "settings-organization-invite-email",
                error = state.failure,
                enabled = !state.sending,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Send,
                ),
                keyboardActions = KeyboardActions(onSend = { send() }),
            )
        }
    }
    // Plays the error haptic based on state.failure, the same value shown as the field's error.
    HapticWhenPresent(Haptic.Error, state.failure)
}
