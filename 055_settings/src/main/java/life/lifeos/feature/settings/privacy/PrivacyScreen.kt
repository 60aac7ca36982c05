/*
 * Builds the privacy settings screen. PrivacyScreen creates a PrivacyModel for the route from the
 * shared app services, starts its first load and hands it to PrivacyPage. PrivacyPage lays out the
 * header and a pull-to-refresh scrolling form. Inside it, PrivacyBody shows the privacy section, a
 * link to blocked people and, when available, the AI consent toggle. Navigation goes out only
 * through the open callback, so the page itself never touches the navigator.
 */
package life.lifeos.feature.settings.privacy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.consent.AiConsent
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.screens.screenSnapshots
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.ProfileApi
import life.lifeos.feature.settings.support.LinkRowContent
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsLinkRow
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.SettingsScreenFrame

/** The privacy settings screen: the privacy section, the "blocked people" link and the cloud-AI consent toggle. */
@Composable
fun PrivacyScreen(route: Route) {
    val services = LocalAppServices.current
    // The lambda runs only when rememberRouteModel needs a new model for this route and the
    // "settings-privacy" key.
    val model = rememberRouteModel(route, "settings-privacy") {
        // When no snapshot store exists, snapshots is null, so the model starts with a null
        // profile snapshot and waits for load.
        val snapshots = services.screenSnapshots("settings")
        PrivacyModel(
            api = ProfileApi(services.api),
            reporter = SettingsReporter.of(services),
            snapshot = snapshots?.of("overview-profile", MessengerProfile.serializer()),
            onPreviewHidden = services.shownNotifications::clearConversations,
        )
    }
    // Keyed on the model, so load runs once per model instance; pull-to-refresh calls the same
    // load later.
    LaunchedEffect(model) { model.load() }
    // With no navigator, open is a no-op and the blocked-people link does nothing.
    PrivacyPage(
        model = model,
        consent = services.aiConsent,
        open = { services.navigator?.push(it) },
    )
}

/** The presentational privacy page, fed by a model and the consent state on the shared settings frame. */
@Composable
fun PrivacyPage(
    model: PrivacyModel,
    consent: AiConsent?,
    open: (Route) -> Unit,
) {
    SettingsScreenFrame(testId = "settings-privacy") {
        ScreenHeader(title = text(StringKeys.settingsPersonalSectionPrivacy))
        // Pull-down-to-refresh reloads the model; inside a modal sheet the box doesn't fill the remaining height.
        RefreshableBox(
            onRefresh = model::load,
            modifier = Modifier.weight(1f, fill = LocalSheetKind.current != SheetKind.Modal),
        ) {
            ScrollingForm {
                PrivacyBody(model, consent, open)
            }
        }
    }
}

@Composable
private fun PrivacyBody(model: PrivacyModel, consent: AiConsent?, open: (Route) -> Unit) {
    PrivacySection(model = model)
    CardGroup {
        // The click builds a BlockedPeople section route and passes it to open rather than
        // navigating directly.
        SettingsLinkRow(
            content = LinkRowContent(null, text(StringKeys.peopleBlockedTitle)),
            testId = "settings-privacy-blocked-people",
            onClick = { open(SettingsSectionRoute(section = SettingsSection.BlockedPeople)) },
        )
    }
    // The cloud-AI consent toggle, shown only when consent handling is available.
    consent?.let { AiConsentSettingsSection(consent = it) }
}
