/*
 * Shows the account email on a settings page, using an EmailModel that rememberRouteModel ties to
 * the route and the "email" key. The screen collects the model's state with lifecycle awareness
 * and passes it to LoadableContent, which picks between the placeholder and the fact row with the
 * identity's email. A launched effect asks for a load only if nothing is loaded yet, and the
 * placeholder's action calls load again in the composition's coroutine scope.
 */
package life.lifeos.feature.settings.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.support.LoadPlaceholder
import life.lifeos.feature.settings.support.LoadableContent
import life.lifeos.feature.settings.support.SettingsPage
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.FactRow

/**
 * Settings → Email: the account's email address, loaded from the account identity.
 */
@Composable
fun EmailScreen(route: Route) {
    val services = LocalAppServices.current
    val model = rememberRouteModel(route, "email") { EmailModel(AccountApi(services.api), SettingsReporter.of(services)) }
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Keyed on the model, so the effect reruns only when a different model instance is returned.
    LaunchedEffect(model) { model.loadIfNeeded() }

    SettingsPage(text(StringKeys.settingsOverviewEmail)) {
        LoadableContent(
            state = state,
            placeholder = LoadPlaceholder(text(StringKeys.commonLoading), "settings-email") { scope.launch { model.load() } },
        ) { identity ->
            SectionList { FactRow(text(StringKeys.accountEmail), identity.email, "settings-email-value") }
        }
    }
}
