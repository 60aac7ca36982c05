/*
 * Renders the capabilities section. CapabilitiesScreen obtains a CapabilitiesModel through the
 * route-scoped host and passes it to CapabilitiesPage. The page collects the model's state and
 * lays out a title bar with a filter menu, then a pull-to-refresh scrolling column holding search,
 * a failure notice and content. User actions go back to the model through choose, search and
 * reload. The only local UI state is whether the filter menu is open. A reload runs when the page
 * enters composition, on pull-to-refresh and on retry from the notice.
 */
package life.lifeos.feature.capabilities

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.FilterButton
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SearchBar
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.SectionRoot
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.StaleNotice
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.capabilities.rules.CapabilityChip

/**
 * Role under which the retained [CapabilitiesModel] is resolved through the
 * shared `rememberRouteModel` host.
 */
private const val CAPABILITIES_ROLE = "capabilities"

/**
 * Construction is passed as the create lambda, so the host decides when a new CapabilitiesModel is
 * built instead of one being made on each recomposition.
 */
@Composable
public fun CapabilitiesScreen(route: Route, services: CapabilitiesServices) {
    val model = rememberRouteModel(
        route = route,
        role = CAPABILITIES_ROLE,
        create = { CapabilitiesModel(services) },
    )
    CapabilitiesPage(model = model)
}

@Composable
public fun CapabilitiesPage(model: CapabilitiesModel) {
    val state by model.state.collectAsStateWithLifecycle()
    // Plain remember rather than rememberSaveable, so the menu comes back closed after a
    // configuration change.
    var filtersOpen by remember { mutableStateOf(false) }

    // Keyed on model, so the reload reruns if a different model instance is passed, and is
    // cancelled when the page leaves composition.
    LaunchedEffect(model) { model.reload() }

    // Every descendant sees LocalOnSurface as true, including the title bar, menu, search and
    // notice.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Palette.surface),
        ) {
            SectionRoot(
                title = text(StringKeys.nativeCapabilitiesTitle),
                trailing = {
                    Box {
                        // The badge counts active filters, and a single chip is the only filter,
                        // so it reads 0 for All and 1 for any other chip.
                        FilterButton(
                            count = if (state.chip == CapabilityChip.All) 0 else 1,
                            onClick = { filtersOpen = true },
                            label = text(StringKeys.messengerFiltersTitle),
                            testId = "capabilities-filter",
                        )
                        ActionMenu(
                            expanded = filtersOpen,
                            onDismiss = { filtersOpen = false },
                        ) {
                            // Each chip gets one item, with a test id built from its rawValue, for
                            // example "capabilities-filter-" followed by that value. Only the chip
                            // equal to state.chip shows a check. Tapping an item calls choose and
                            // then closes the menu.
                            model.chips.forEach { chip ->
                                MenuItem(
                                    text = MenuItemText(text(chip.titleKey)),
                                    onClick = {
                                        chip.also(model::choose)
                                        filtersOpen = false
                                    },
                                    testId = "capabilities-filter-${chip.rawValue}",
                                    icon = if (state.chip == chip) IconName.CHECK else null,
                                )
                            }
                        }
                    }
                },
            )

            // weight(1f) lets the refresh area fill the height left below the title bar in the
            // outer Column.
            RefreshableBox(
                onRefresh = model::reload,
                modifier = Modifier.weight(1f),
            ) {
                // The scroll modifier wraps the whole column, so the search bar scrolls away
                // together with the notice and content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .readableColumn(LayoutMetrics.sectionColumnWidth)
                        .padding(bottom = Spacing.step4),
                ) {
                    // The field is controlled: it shows state.query, and each edit is sent to
                    // model.search rather than kept locally.
                    SearchBar { fieldModifier ->
                        SearchField(
                            placeholder = text(StringKeys.nativeCapabilitiesSearchPlaceholder),
                            text = state.query,
                            onTextChange = model::search,
                            testId = "capabilities-search",
                            modifier = fieldModifier,
                            fieldTestId = "capabilities-search-input",
                        )
                    }
                    // Placed above the content, so a refresh failure is shown before whatever data
                    // is still displayed.
                    CapabilitiesNotice(state = state, model = model)
                    CapabilitiesContent(state = state, model = model)
                }
            }
        }
    }
}

/**
 * Shows nothing while state.refreshFailure is null.
 */
@Composable
private fun CapabilitiesNotice(state: CapabilitiesModel.State, model: CapabilitiesModel) {
    val scope = rememberCoroutineScope()
    state.refreshFailure?.let { failure ->
        val retry: () -> Unit = { scope.launch { model.reload() } }
        // The same localized text serves as the snapshot refusal and as the banner message.
        val message = LocalLocalizer.current.message(failure)
        StaleNotice(
            notice = SnapshotNotice(
                failure = failure,
                savedAt = state.savedAt,
                refusal = message,
            ),
            testId = "capabilities-stale",
            retry = retry,
        ) {
            Banner(
                text = message,
                tone = BannerTone.Error,
                testId = "capabilities-refresh-error",
                action = BannerAction(
                    title = text(StringKeys.commonRetry),

                    testId = "capabilities-refresh-error-action",
                    onClick = retry,
                ),
            )
        }
    }
}
