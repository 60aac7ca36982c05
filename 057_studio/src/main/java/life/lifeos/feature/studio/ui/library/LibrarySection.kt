/*
 * Renders the studio library region from a LibraryFeed and routes every user action back into that
 * feed. LibrarySection reads the feed's state and chooses a view from its phase: skeleton, failure
 * or offline notice, empty state, or grid. Filter chips, refresh, retry, reset and load-more each
 * launch a feed call on one composition-scoped coroutine scope, and the feed's next state
 * recomposes the section. When works are shown, state.failure is split by isConnectionFailure:
 * connection failures go to StaleLibrary as a snapshot notice, and other failures go to MoreWorks
 * as a load-more retry.
 */
package life.lifeos.feature.studio.ui.library

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.HeaderAction
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.SnapshotNoticeBanner
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.studio.model.LibraryFeed

/** Collection region: filter bar plus the feed's phase ladder. */
@Composable
fun LibrarySection(feed: LibraryFeed, media: ArtifactServices, actions: LibraryActions) {
    // Collection pauses while the lifecycle is below STARTED, the default for
    // collectAsStateWithLifecycle, so the section does not react to state changes in the
    // background.
    val state by feed.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Both effects are keyed on feed, so passing a different instance closes the old feed and
    // starts the new one.
    LaunchedEffect(feed) { feed.start() }
    DisposableEffect(feed) { onDispose { feed.close() } }

    // The action is built on every composition but attached only in the Ready phase. Loading shows
    // no refresh, and the failure views supply their own retry.
    val refresh = HeaderAction(
        title = text(StringKeys.studioLibraryRefresh),
        testId = "studio-library-refresh",
        icon = IconName.REFRESH,
    ) { scope.launch { feed.refresh() } }

    Column(verticalArrangement = Arrangement.Top) {
        SectionHeader(
            text(StringKeys.studioLibraryTitle),
            action = refresh.takeIf { state.phase is LibraryFeed.Phase.Ready },
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
            horizontalAlignment = Alignment.Start,
        ) {
            val activeFilter = state.filter
            // A null id means no filter, the All chip.
            FilterBar(activeFilter) { id -> scope.launch { feed.choose(id) } }
            when (val phase = state.phase) {
                LibraryFeed.Phase.Loading -> LibrarySkeleton(
                    label = text(StringKeys.studioLibraryLoading),
                )
                is LibraryFeed.Phase.Failed -> if (phase.error.isConnectionFailure()) {
                    OfflineNotice("studio-library-offline", { scope.launch { feed.refresh() } })
                } else {
                    LibraryFailure(
                        actionTitle = text(StringKeys.studioStatusReload),
                        testId = "studio-library-retry",
                        onRetry = { scope.launch { feed.refresh() } },
                    )
                }
                // An empty Ready list is either a filtered miss or a truly empty library. For
                // example, with the Video filter and zero works, filtered is true and the user is
                // offered reset instead of create.
                LibraryFeed.Phase.Ready -> if (state.works.isEmpty()) {
                    EmptyLibrary(
                        filtered = state.filter != null,
                        create = actions.create,
                        onReset = { scope.launch { feed.reset() } },
                    )
                } else {
                    // This draws nothing unless the stored failure is a connection failure, so it
                    // can sit above the grid unconditionally.
                    StaleLibrary(state) { scope.launch { feed.refresh() } }
                    LibraryGrid(
                        works = state.works,
                        media = media,
                        onOpen = actions.open,
                        onRetry = { scope.launch { feed.refresh() } },
                    )
                    // Non-connection failures and the next-page button are handled here, below the
                    // grid.
                    MoreWorks(state) { scope.launch { feed.more() } }
                }
            }
        }
    }
}

/** Chip row choosing the media-kind filter. */
@Composable
private fun FilterBar(filter: MediaKind?, onChoose: (MediaKind?) -> Unit) {
    // Because of the null id, the All chip is selected exactly when the feed has no filter.
    val items = listOf(
        TabItem<MediaKind?>(null, text(StringKeys.studioLibraryFilterAll), "all"),
        TabItem<MediaKind?>(MediaKind.Image, text(StringKeys.studioLibraryFilterImage), "image"),
        TabItem<MediaKind?>(MediaKind.Video, text(StringKeys.studioLibraryFilterVideo), "video"),
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        for (item in items) {
            // item.id == filter compares nullable values, so null == null selects All, and Image
            // or Video match their own kind.
            Chip(
                title = item.title,
                selected = item.id == filter,
                testId = "studio-library-filter-${item.testKey}",
                onClick = { onChoose(item.id) },
            )
        }
    }
}

/** Error banner with one retry action. */
@Composable
private fun LibraryFailure(actionTitle: String, testId: String, onRetry: () -> Unit) {
    Banner(
        text = text(StringKeys.nativeStudioLibraryFailed),
        testId = "studio-library-error",
        tone = BannerTone.Error,
        action = BannerAction(actionTitle, testId, IconName.REFRESH) { onRetry() }.beside(),
    )
}

/** Empty state for an empty library versus no filter match, with reset only when filtered. */
@Composable
private fun EmptyLibrary(
    filtered: Boolean,
    create: LibraryCreate?,
    onReset: () -> Unit,
) {
    // The early return keeps the filtered and unfiltered empty states mutually exclusive.
    if (filtered) {
        EmptyState(
            icon = IconName.SEARCH,
            title = text(StringKeys.studioLibraryEmptyFiltered),
            testId = "studio-library-empty",
            message = text(StringKeys.nativeStudioLibraryEmptyFilteredHint),
            actionTitle = text(StringKeys.studioLibraryReset),
            onAction = onReset,
        )
        return
    }
    // When create is null, the title, handler and icon are all null, so the unfiltered empty state
    // has no action.
    EmptyState(
        icon = IconName.IMAGE,
        title = text(StringKeys.studioLibraryEmptyAll),
        testId = "studio-library-empty",
        message = text(StringKeys.nativeStudioLibraryEmptyAllHint),
        actionTitle = create?.title?.let { text(it) },
        onAction = create?.run,
        actionIcon = create?.icon,
    )
}

/** Connection failure shown as a stale-snapshot notice with retry. */
@Composable
private fun StaleLibrary(state: LibraryFeed.State, retry: () -> Unit) {
    // The banner pairs the error with state.savedAt and a localized message, telling the user the
    // visible works come from an earlier snapshot.
    state.failure?.takeIf { it.isConnectionFailure() }?.let { error ->
        val localizer = LocalLocalizer.current
        SnapshotNoticeBanner(
            notice = SnapshotNotice(error, state.savedAt, localizer.message(error)),
            testId = "studio-library-stale",
            retry = retry,
        )
    }
}

/** Load-more failure and the next-page button, shown while a cursor remains. */
@Composable
private fun MoreWorks(state: LibraryFeed.State, onMore: () -> Unit) {
    // Retry here calls onMore rather than refresh, so the failed page is requested again without
    // reloading the whole list.
    state.failure?.takeIf { !it.isConnectionFailure() }?.let {
        LibraryFailure(
            actionTitle = text(StringKeys.studioLibraryMore),
            testId = "studio-library-more-retry",
            onRetry = onMore,
        )
    }
    // With no cursor there are no more pages and no button. A failure banner above can still
    // appear.
    state.nextCursor ?: return
    // While loadingMore is true, the button is disabled and its title switches to the loading
    // text, so repeated taps cannot start duplicate page requests.
    LifeOSButton(
        title = text(
            if (state.loadingMore) StringKeys.studioLibraryLoadingMore else StringKeys.studioLibraryMore,
        ),
        testId = "studio-library-more",
        onClick = onMore,
        modifier = Modifier.padding(vertical = Spacing.step1),
        kind = ButtonKind.Secondary,
        fullWidth = true,
        enabled = !state.loadingMore,
    )
}
