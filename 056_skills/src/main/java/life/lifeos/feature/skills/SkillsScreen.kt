/*
 * Renders the skills catalog screen from a store's state flow, and swaps in an install sub-screen
 * on request. SkillsScreen collects the store's state and calls store.show when it enters
 * composition. It builds a header with search and install actions, above a pull-to-refresh
 * scrolling column. That column stacks a stale-refresh notice, a toggle failure banner and the
 * pending-operation notice. Last comes SkillsContent, which picks skeletons, an offline or error
 * state, an "unavailable" message or the catalog body from the store's phase. Each retry button
 * here launches store.reload in a composition-scoped coroutine.
 */
package life.lifeos.feature.skills

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.BarAction
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.SectionRoot
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.StaleNotice
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

/** Placeholder rows for [RowSkeletons] while the catalog's load is in flight. */
private const val SKELETON_ROWS = 5

/**
 * Skills catalog screen. State is hoisted in [SkillsCatalogStore] and collected here; the
 * design-system [RefreshableBox] wraps the catalog surface, and a pull re-fetches it via [SkillsCatalogStore.reload].
 */
@Composable
fun SkillsScreen(store: SkillsCatalogStore) {
    // Each new state the store emits recomposes the screen. Collection pauses while the lifecycle
    // is below STARTED.
    val state by store.state.collectAsStateWithLifecycle()
    // Click handlers launch store.reload in this scope, so a pending reload is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // Kept in `rememberSaveable` so the open search and the install sub-route survive recreation.
    var searchOpen by rememberSaveable { mutableStateOf(false) }
    var installing by rememberSaveable { mutableStateOf(false) }
    // The early return skips everything below, including the LaunchedEffect, which therefore
    // leaves composition. When installing goes back to false, the effect re-enters and store.show
    // runs again.
    if (installing) {
        // Resetting the saved flag on dismiss is the only way back to the catalog from here.
        SkillInstallScreen(store.mutations, onDismiss = { installing = false })
        return
    }

    // Keyed on the store, so it runs once per entry into composition, and again if a different
    // store instance is passed.
    LaunchedEffect(store) { store.show() }

    // Every design-system component below reads LocalOnSurface as true.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Column(modifier = Modifier.fillMaxSize().background(Palette.surface)) {
            // The subtitle stays null until a catalog is present, then shows the label of that
            // catalog's scope.
            SectionRoot(
                title = text(StringKeys.messengerSkillsCatalogTitle),
                subtitle = state.catalog?.let { text(it.scope.labelKey) },
            ) {
                // The toggle only flips searchOpen; the flag reaches SkillsCatalogBody and matters
                // only when a catalog is ready.
                BarAction(
                    icon = IconName.SEARCH,
                    label = text(StringKeys.messengerSkillsSearchLabel),
                    testId = "skills-search-toggle",
                    active = searchOpen,
                    onClick = { searchOpen = !searchOpen },
                )
                // The install affordance only shows when the catalog grants the byte-install action,
                // and is enabled only when the session can write.
                if (state.catalog?.byteActions?.install == true) {
                    BarAction(
                        icon = IconName.PLUS,
                        label = text(StringKeys.messengerSkillsHubTitle),
                        testId = "skills-hub-open",
                        enabled = rememberCanWrite(),
                        onClick = { installing = true },
                    )
                }
            }
            // Pull-to-refresh wraps the catalog surface (the list / skeletons / empty / offline).
            RefreshableBox(onRefresh = store::reload, modifier = Modifier.weight(1f)) {
                // Weight(1f) on the refresh box gives this column the height left under the
                // header, and it scrolls within that.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .formListColumn()
                        .padding(top = Spacing.step2, bottom = Spacing.step4),
                ) {
                    // A failed refresh is shown beside the catalog it kept, with a retry.
                    state.refreshFailure?.let { failure ->
                        val retry: () -> Unit = { scope.launch { store.reload() } }
                        // The stale notice and its inner banner share one retry lambda. Both take
                        // their text from the same localized failure message. The notice also
                        // shows savedAt, so the user sees how old the kept catalog is.
                        StaleNotice(
                            notice = SnapshotNotice(
                                failure = failure,
                                savedAt = state.savedAt,
                                refusal = localizer.message(failure),
                            ),
                            testId = "skills-stale",
                            retry = retry,
                        ) {
                            Banner(
                                text = localizer.message(failure),
                                testId = "skills-refresh-retry",
                                tone = BannerTone.Error,
                                action = BannerAction(text(StringKeys.commonRetry), "skills-refresh-retry-action", onClick = retry),
                            )
                        }
                    }
                    // Drawn after any stale notice and before the pending-operation notice, so the
                    // banners stack in that order.
                    ToggleFailureBanner(state.toggleFailure)
                    // The catalog's pending operations, shown as a notice above the current catalog.
                    SkillMutationNotice(store.mutations, cards = state.catalog?.pending.orEmpty())
                    // Comes last, so every notice sits above the list or the empty, offline and
                    // loading states.
                    SkillsContent(state = state, store = store, searchOpen = searchOpen)
                }
            }
        }
    }
}

/**
 * Chooses the main surface from the store's phase. The ColumnScope receiver is what lets the
 * failure and unavailable states use weight(1f) inside the scrolling column. It keeps its own
 * coroutine scope for the retry actions.
 */
@Composable
private fun ColumnScope.SkillsContent(
    state: SkillsCatalogStore.State,
    store: SkillsCatalogStore,
    searchOpen: Boolean,
) {
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // Only Loading, Failed and Ready are handled, so any other phase draws nothing here.
    when (val phase = state.phase) {
        SkillsCatalogStore.Phase.Loading ->
            RowSkeletons(
                label = text(StringKeys.messengerSkillsCatalogLoading),
                rows = SKELETON_ROWS,
            )
        // A connection failure gets the offline notice; any other failure shows its reason with a retry.
        is SkillsCatalogStore.Phase.Failed ->
            if (phase.error.isConnectionFailure()) {
                // Connection failures take this branch. Every other error goes to the EmptyState
                // below, which shows the localized error with a retry.
                OfflineNotice(
                    testId = "skills-offline",
                    retry = { scope.launch { store.reload() } },
                    modifier = Modifier.weight(1f),
                )
            } else {
                EmptyState(
                    icon = IconName.ALERT,
                    title = localizer.message(phase.error),
                    testId = "skills-retry",
                    modifier = Modifier.weight(1f),
                    actionTitle = text(StringKeys.commonRetry),
                    onAction = { scope.launch { store.reload() } },
                )
            }
        SkillsCatalogStore.Phase.Ready -> {
            val catalog = state.catalog
            // Ready with no catalog shows a hint but no retry button, so pull-to-refresh is the
            // only way to reload from this state.
            if (catalog == null) {
                EmptyState(
                    icon = IconName.CLOCK,
                    title = text(StringKeys.messengerSkillsCatalogUnavailable),
                    testId = "skills-unavailable",
                    modifier = Modifier.weight(1f),
                    message = text(StringKeys.messengerSkillsCatalogUnavailableHint),

                )
            } else {
                // The only path to the catalog list; searchOpen is forwarded unchanged.
                SkillsCatalogBody(catalog = catalog, store = store, searchOpen = searchOpen)
            }
        }
    }
}
