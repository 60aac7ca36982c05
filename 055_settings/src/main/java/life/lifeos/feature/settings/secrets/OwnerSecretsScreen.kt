/*
 * Shows the owner secrets settings screen, where a model scoped to the route loads a view of
 * secret labels and the rules that use them. The composable reads the model's state, starts a load
 * once for each model, and lets the user reload by pulling down or by pressing retry. It keeps two
 * pieces of UI state: whether the add sheet is showing, and the id of the label whose sheet is
 * open. LabelList turns a loaded view into rows and counts the rules for each label.
 */
package life.lifeos.feature.settings.secrets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OwnerSecretLabel
import life.lifeos.core.contracts.OwnerSecretsView
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.screens.isLoaded
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.OwnerSecretsApi
import life.lifeos.feature.settings.support.LoadPlaceholder
import life.lifeos.feature.settings.support.LoadableContent
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.SettingsScreenFrame

@Composable
fun OwnerSecretsScreen(route: Route) {
    val services = LocalAppServices.current
    // The lambda builds the model from the ambient services. rememberRouteModel receives it along
    // with the route and a fixed key.
    val model = rememberRouteModel(route, "owner-secrets") {
        OwnerSecretsModel(OwnerSecretsApi(services.api), SettingsReporter.of(services))
    }
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    // The open label id uses rememberSaveable, so it survives configuration changes and state
    // restoration. The adding flag uses plain remember, so it is lost.
    var opened by rememberSaveable { mutableStateOf<String?>(null) }
    // Because the effect is keyed on the model, the load runs when this model enters composition
    // and runs again only if a different model is supplied.
    LaunchedEffect(model) { model.load() }

    // Tapping add clears any pending refusal in the model before it raises the add sheet.
    SettingsScreenFrame(testId = "owner-secrets") {
        // The add action is enabled only once the view has loaded.
        ScreenHeader(
            title = text(StringKeys.settingsSecretsTitle),
            actions = {
                IconButton(
                    icon = IconName.PLUS,
                    label = text(StringKeys.settingsSecretsLabelAdd),
                    testId = "owner-secrets-add",
                    onClick = {
                        model.dismissRefusal()
                        adding = true
                    },
                    tint = Palette.ink,
                    enabled = state.view.isLoaded(),
                )
            },
        )
        // Pull to refresh reloads the labels.
        RefreshableBox(
            model::load,
            Modifier.weight(1f),
        ) {
            ScrollingForm {
                LifeOSText(
                    text(StringKeys.settingsSecretsHint),
                    style = TextStyle.BodyS,
                    color = Palette.inkMuted,
                )
                // The placeholder's retry starts load in the screen's coroutine scope because the
                // button click is not a coroutine. The label list renders only once the view has
                // content.
                LoadableContent(
                    state = state.view,
                    placeholder = LoadPlaceholder(
                        text(StringKeys.settingsSecretsLoading),
                        testId = "owner-secrets",
                        retry = { scope.launch { model.load() } },
                    ),
                ) { view ->
                    LabelList(view) { label -> opened = label.id }
                }
            }
        }
    }

    // The add sheet shares the screen's model. Closing it resets the flag.
    if (adding) {
        OwnerSecretNewLabelSheet(model = model, onClose = { adding = false })
    }
    // The label sheet gets only the id and looks the label up through the model. Closing it clears
    // the id, which removes the sheet.
    opened?.let { id -> OwnerSecretLabelSheet(labelId = id, model = model, onClose = { opened = null }) }
}

@Composable
private fun LabelList(view: OwnerSecretsView, open: (OwnerSecretLabel) -> Unit) {
    // Shown when secrets are not supported.
    if (!view.supported) {
        // Rendering does not return here, so the unsupported notice appears above either the empty
        // note or the label list.
        InlineStatus(
            text(StringKeys.settingsSecretsUnsupported),
            tone = InlineStatusTone.Error,
            modifier = Modifier.testTag("owner-secrets-unsupported"),
        )
    }
    // An empty label list returns early, so no card group is drawn even if the view holds rules.
    if (view.labels.isEmpty()) {
        InfoNote(
            text(StringKeys.settingsSecretsEmpty),
            icon = IconName.KEY,
            modifier = Modifier.testTag("owner-secrets-empty"),
        )
        return
    }
    CardGroup {
        view.labels.forEach { label ->
            // Each row shows the label, whether a value is set, and how many
            // rules refer to the label.
            val rules = view.rules.count { it.labelId == label.id }
            ListRow(
                title = OwnerSecretText.token(label.label),
                testId = "owner-secret-label-${label.id}",
                onClick = { open(label) },
                sub = text(
                    if (label.hasValue) StringKeys.settingsSecretsValueSet
                    else StringKeys.settingsSecretsValueNotSet,
                ),
                leading = RowLeading.Icon(IconName.KEY),
                trailing = if (rules > 0) {
                    // When rules refer to the label, the count replaces the chevron as the
                    // trailing content.
                    RowTrailing.Value(rules.toString())
                } else {
                    RowTrailing.Chevron
                },
            )
        }
    }
}
