/*
 * Builds the settings overview screen. SettingsScreen creates a route-scoped SettingsOverviewModel
 * from the app services, starts its first load, and passes it to SettingsOverviewPage together
 * with a navigation host and a sign-out confirmation. The page puts a header above a refreshable
 * box whose refresh reloads the model. The body reads the model's state flow to feed each settings
 * section, and gives billing and access their own partial retries. Failures from the identity,
 * account, access, billing and privacy profile states are gathered above the sections, and
 * connection failures are folded into a single offline or stale-snapshot notice.
 */
package life.lifeos.feature.settings.overview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.isLoaded
import life.lifeos.core.featurekit.screens.screenSnapshots
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.SnapshotNoticeBanner
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.settings.connections.ConnectionsSettingsSection
import life.lifeos.feature.settings.security.rememberSignOutConfirmation
import life.lifeos.feature.settings.support.LoadFailureRow
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.SettingsScreenFrame
import life.lifeos.feature.settings.voicemode.voiceModeOffered

@Composable
fun SettingsScreen(route: Route) {
    val services = LocalAppServices.current
    // The model is kept per route under the settings-overview key, so the factory runs only when
    // this route has no model yet. The clearConversations reference is passed uncalled, for the
    // model to invoke itself.
    val model = rememberRouteModel(route, "settings-overview") {
        SettingsOverviewModel(
            overviewSources(services),
            SettingsReporter.of(services),
            services.shownNotifications::clearConversations,
        )
    }
    // Keyed on the model, so the first load runs once per model instance rather than on every
    // recomposition. Later loads come from refresh or retries.
    LaunchedEffect(model) { model.load() }
    // The host is rebuilt only when the services change. Its navigate does nothing when the
    // services have no navigator.
    val host = remember(services) {
        OverviewHost(
            navigate = { services.navigator?.push(it) },
            preferences = services.preferences,
            contributions = services.contributions,
            identity = services.identity,
        )
    }
    val signOut = rememberSignOutConfirmation(services)
    SettingsOverviewPage(model, host, signOut)
}

/** The overview's data sources and feature switches, taken from the app services. */
private fun overviewSources(services: AppServices): OverviewSources = OverviewSources(
    client = services.api,
    screenZone = services.accountTimeZone,
    switches = OverviewSwitches(
        hermes = { services.config.refreshIfStale().flag("hermesLinks") },
        voiceMode = { services.voiceModeOffered() },
    ),
    snapshots = services.screenSnapshots("settings"),
)

/** The settings overview: a header above the refreshable body. */
@Composable
fun SettingsOverviewPage(
    model: SettingsOverviewModel,
    host: OverviewHost,
    signOut: () -> Unit,
) {
    SettingsScreenFrame("settings-overview") {
        ScreenHeader(title = text(StringKeys.settingsTitle))
        // Inside a modal sheet the box keeps its weighted share but is not forced to fill it.
        // Elsewhere it fills the remaining height.
        RefreshableBox(
            onRefresh = { model.load() },
            modifier = Modifier.weight(1f, fill = LocalSheetKind.current != SheetKind.Modal),
        ) {
            SettingsOverviewBody(model, host, signOut)
        }
    }
}

/** The failure notices, then every settings section in turn. */
@Composable
fun SettingsOverviewBody(
    model: SettingsOverviewModel,
    host: OverviewHost,
    signOut: () -> Unit,
) {
    // Each new state recomposes the body, and collection pauses while the lifecycle is below
    // started.
    val state by model.state.collectAsStateWithLifecycle()
    // Partial reloads of billing or access launch here, so they outlive the click handler but are
    // cancelled when the body leaves composition.
    val scope = rememberCoroutineScope()
    ScrollingForm {
        OverviewFailures(model)
        ProfileCard(model, host)

        BillingSettingsSection(
            billing = state.billing,
            open = host.navigate,
            retry = { scope.launch { model.loadBilling() } },
            false,
        )
        ApplicationSettingsSection(model, host)
        PersonalSettingsSection(
            access = state.access,
            actions = AccountActions(
                open = host.navigate,
                retryAccess = { scope.launch { model.loadAccess() } },
                email = accountEmail(state.identity),
            ),
            false,
        )

        ConnectionsSettingsSection(host.contributions, host.navigate, hermes = state.hermesShown)
        AdministrationSettingsSection(state.administrationTabs, host)
        LegalSettingsSection(host.identity)
        SignOutSettingsSection(signOut)
    }
}

/**
 * One row per distinct failure that is not a connection failure; a lost
 * connection gets a single notice instead, whose retry reloads the overview.
 */
@Composable
private fun OverviewFailures(model: SettingsOverviewModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val privacy by model.privacy.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // This order sets the order of the failure rows and their index-based test ids. The privacy
    // profile comes from a separate state flow on the model.
    val sections = listOf(state.identity, state.account, state.access, state.billing, privacy.profile)
    val retry: () -> Unit = { scope.launch { model.load() } }
    // A section's initial failure wins over its refresh failure. Two failures with the same
    // localized message and the same retry offer collapse into one, so identical messages from
    // account and billing show once.
    val failures = sections
        .mapNotNull { it.failure ?: it.refreshFailure }
        .distinctBy { localizer.message(it) to it.mayOfferRetry }

    // Connection failures are split off here, so they never produce a per-section row.
    val (unreachable, refused) = failures.partition { it.isConnectionFailure() }
    refused.forEachIndexed { i, failure -> LoadFailureRow(failure, "settings-overview-$i", retry) }

    // Only the first connection failure is shown. With none, the function ends after the rows.
    val lost = unreachable.firstOrNull() ?: return
    // With nothing loaded there is no snapshot to date, so a plain offline notice.
    if (sections.none { it.isLoaded() }) {
        OfflineNotice("settings-overview-offline", retry)
    } else {
        // The banner dates the snapshot by the oldest savedAt among the loaded sections, so of two
        // sections saved at different times the earlier time is shown. The value is null when no
        // section is a ScreenState.Loaded.
        val savedAt = sections.mapNotNull { (it as? ScreenState.Loaded)?.savedAt }.minOrNull()
        SnapshotNoticeBanner(
            notice = SnapshotNotice(lost, savedAt, localizer.message(lost)),
            testId = "settings-overview-stale",
            retry = retry,
        )
    }
}
