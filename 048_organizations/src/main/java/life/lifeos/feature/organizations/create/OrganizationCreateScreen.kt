/*
 * Renders the organization creation screen: the public entry point gets a model tied to the route
 * and passes it to a view that draws a name field and a submit action from the model's state flow.
 * Text edits go to the model through editName. The submit button and the keyboard Done key both
 * launch the same create call on a coroutine scope owned by the composition. While creating, the
 * submit shows busy and the field is disabled. A failure replaces the hint with the field's error
 * and requests an error haptic.
 */
package life.lifeos.feature.organizations.create

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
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
import life.lifeos.core.navigation.OrganizationCreateRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.OrganizationForm
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.PageHead
import life.lifeos.feature.organizations.support.PageSubmit

@Composable
public fun OrganizationCreateScreen(
    route: OrganizationCreateRoute,
    environment: OrganizationsEnvironment,
) {
    // The model comes from rememberRouteModel under this route and the "organization-create" role,
    // and the lambda says how to build it from the environment.
    val model = rememberRouteModel(
        route = route,
        role = "organization-create",
    ) {
        OrganizationCreateModel(environment)
    }
    OrganizationCreateView(model)
}

@Composable
internal fun OrganizationCreateView(model: OrganizationCreateModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The lambda is remembered on scope and model, so recompositions reuse one instance, and the
    // button and Done key share it. Work launched in a rememberCoroutineScope is cancelled when
    // this view leaves composition.
    val create: () -> Unit = remember(scope, model) { { scope.launch { model.create() } } }
    // Busy and enabled mirror state.creating and state.canCreate directly, so the model alone
    // decides when submitting is allowed.
    val submit = PageSubmit(
        action = ActionBarItem(
            title = StringKeys.nativeOrganizationsCreateSubmit.text(),
            testId = "settings-organization-create-submit",
            onClick = create,
        ),
        busy = state.creating,
        enabled = state.canCreate,
    )
    OrganizationForm(
        head = PageHead(
            title = StringKeys.nativeOrganizationsCreateTitle.text(),
            testId = "settings-organization-new",
        ),
        submit = submit,
    ) {
        ListParagraph(StringKeys.nativeOrganizationsCreateLead.text())
        LabeledField(
            label = StringKeys.nativeOrganizationsCreateName.text(),
            modifier = Modifier.padding(
                start = Spacing.step4,
                top = Spacing.step2,
                end = Spacing.step4,
                bottom = Spacing.step4,
            ),
            // The hint gives way to the failure message shown by the field itself.
            hint = StringKeys.nativeOrganizationsCreateNameHint
                .text(mapOf("limit" to 100))
                .takeIf { state.failure == null },
        ) {
            // Disabling the field while creating keeps the name from changing during a create
            // call.
            LifeOSTextField(
                placeholder = StringKeys.nativeOrganizationsCreateName.text(),
                text = state.name,
                onTextChange = model::editName,
                testId = "settings-organization-name",
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { create() }),
                error = state.failure,
                enabled = !state.creating,
            )
        }
    }
    // Receives the current failure so the error haptic is tied to a failure being present.
    HapticWhenPresent(Haptic.Error, state.failure)
}
