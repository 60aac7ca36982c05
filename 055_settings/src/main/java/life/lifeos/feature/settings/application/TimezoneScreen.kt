/*
 * Shows the timezone settings screen and the list of zones to choose from. TimezoneScreen builds a
 * TimezoneModel for the route from the app services, collects its state, and starts a load on
 * first composition. The body switches on the settings load state: a loading placeholder, a
 * failure row with a retry, or the zone list. A save button appears below once the settings hold a
 * value. TimezoneList reads the same model's state, filters the catalog by the current query, and
 * lists a device row before the matching zones; tapping a row calls choose, where null means
 * follow the device.
 */
package life.lifeos.feature.settings.application

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.CardEdge
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.support.LoadFailureRow
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * Lets the user pick the account timezone, or follow the device timezone.
 */
@Composable
fun TimezoneScreen(route: Route) {
    val services = LocalAppServices.current
    // The lambda builds the model from the app services: the account wrapper pairs the account API
    // client with the account timezone, and the zone catalog comes from TimezoneCatalog.system().
    val model = rememberRouteModel(route, "timezone") {
        TimezoneModel(
            account = TimezoneAccount(AccountApi(services.api), services.accountTimeZone),
            reporter = SettingsReporter.of(services),
            catalog = TimezoneCatalog.system(),
        )
    }
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on the model, so the load is launched again only if rememberRouteModel returns a
    // different instance.
    LaunchedEffect(model) { model.loadIfNeeded() }
    // Passes savedCount as the watched value, so the success haptic is tied to changes in that
    // count rather than to the saving flag.
    HapticOnChange(Haptic.Success, state.savedCount)

    Column(Modifier.fillMaxSize().background(Palette.canvas).imePadding()) {
        ScreenHeader(title = text(StringKeys.settingsTimezoneTitle))
        // weight(1f) gives the body the height left after the header and save bar, which keeps the
        // button at the bottom while the list scrolls.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            when (val s = state.settings) {
                ScreenState.Loading -> TimezoneLoading()
                is ScreenState.Failed -> Column(Modifier.formColumn().padding(Spacing.step4)) {
                    // Retry calls load directly in the composition's coroutine scope, not
                    // loadIfNeeded.
                    LoadFailureRow(s.refusal, "settings-timezone", { scope.launch { model.load() } })
                }
                is ScreenState.Loaded -> TimezoneList(model)
            }
        }
        if (state.settings.value != null) {
            // Save bar, shown once the settings have loaded.
            Box(Modifier.fillMaxWidth().background(Palette.canvas)) {
                // busy follows state.saving and enabled follows state.canSave, so the model alone
                // decides when a save can be started.
                LifeOSButton(
                    title = text(StringKeys.settingsTimezoneSave),
                    testId = "settings-timezone-save",
                    onClick = { scope.launch { model.save() } },
                    modifier = Modifier.formColumn().padding(horizontal = Spacing.step4, vertical = Spacing.step3),
                    busy = state.saving,
                    fullWidth = true,
                    enabled = state.canSave,
                )
            }
        }
    }
}

@Composable
fun TimezoneList(model: TimezoneModel) {
    val state by model.state.collectAsStateWithLifecycle()
    // The filtered list is recomputed only when the query changes; catalog is read straight from
    // the model.
    val shown = remember(state.query) { model.catalog.shown(state.query) }
    // The count includes the device row, so CardEdge.at receives positions 0 through shown.size.
    // For example, three matches give rowCount 4, with the device row at 0 and the zones at 1 to
    // 3.
    val rowCount = shown.size + 1
    val deviceRow = text(StringKeys.settingsTimezoneDevice)
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("settings-timezone-select"),
        contentPadding = PaddingValues(vertical = Spacing.step4),
    ) {
        item { TimezoneSummary(model, Modifier.formColumn().padding(horizontal = Spacing.step4)) }
        item {
            SearchField(
                placeholder = text(StringKeys.nativeSettingsTimezoneSearch),
                text = state.query,
                onTextChange = model::search,
                testId = "settings-timezone-search",
                modifier = Modifier.formColumn().padding(Spacing.step4),
            )
        }
        // The device row is selected when choice is null and passes the catalog's device zone as
        // its second field, while zone rows pass null there.
        item {
            ZoneRow(
                option = ZoneOption(deviceRow, model.catalog.deviceZone, state.choice == null, "settings-timezone-device"),
                edge = CardEdge.at(0, rowCount),
                onClick = { model.choose(null) },
            )
        }
        // Each item is keyed by its zone string, so every entry in shown must be distinct; index +
        // 1 skips the device row's position.
        itemsIndexed(shown, key = { _, zone -> zone }) { index, zone ->
            ZoneRow(
                option = ZoneOption(zone, null, state.choice == zone, "settings-timezone-option"),
                edge = CardEdge.at(index + 1, rowCount),
                onClick = { model.choose(zone) },
            )
        }
        if (shown.isEmpty()) item { }
    }
}
