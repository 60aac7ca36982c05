/*
 * Renders the notifications screen body from one NotificationFeed.State snapshot and sends user
 * actions back through NotificationsModel.feed. NotificationsBody puts a horizontally scrolling
 * filter-chip row above a pull-to-refresh area, and the feed phase picks what that area shows:
 * skeleton rows, a failure panel, an empty panel or FeedDays. Chip taps and retry buttons call
 * choose or refresh inside a coroutine scope tied to the composition, so that work is cancelled
 * once the body leaves the screen. RefreshFailure is a separate banner whose retry behaviour comes
 * entirely from its caller.
 */
package life.lifeos.feature.notifications.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.NotificationFilter
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.notifications.model.NotificationFeed
import life.lifeos.feature.notifications.model.NotificationsModel

/** How many skeleton rows stand in while the feed loads. */
private const val SKELETON_ROWS = 4

/**
 * Notifications body over [NotificationFeed]: the filter chips, pull-to-refresh,
 * and the loading, failed, empty or day-grouped feed below them.
 */
@Composable
public fun NotificationsBody(
    state: NotificationFeed.State,
    model: NotificationsModel,
) {
    // rememberCoroutineScope keeps the same scope across recompositions and cancels its jobs when
    // this composable leaves composition.
    val scope = rememberCoroutineScope()
    // In a modal sheet the body takes its content height; otherwise it fills the pane.
    val inSheet = LocalSheetKind.current == SheetKind.Modal
    Column(
        modifier = if (inSheet) Modifier.fillMaxWidth() else Modifier.fillMaxSize(),
    ) {
        // The callback is remembered against scope and model, so chips get the same lambda
        // instance across recompositions until one of those keys changes.
        FilterChips(
            selected = state.filter,
            onChoose = remember(scope, model) {
                { filter -> scope.launch { model.feed.choose(filter) } }
            },
        )
        // With fill = !inSheet, the box takes all the height left under the chips in a pane. In a
        // modal sheet it may be shorter, so the sheet can wrap its content.
        RefreshableBox(
            onRefresh = model.feed::refresh,
            modifier = Modifier.weight(1f, fill = !inSheet),
        ) {
            // Scrolling happens inside the refresh box, so a short list can still be pulled to
            // refresh from within this column.
            val modifier = (if (inSheet) Modifier.fillMaxWidth() else Modifier.fillMaxSize())
                .verticalScroll(rememberScrollState()).formListColumn()
                .padding(bottom = Spacing.step4)
            Column(modifier = modifier) {
                // Binding phase here lets the Failed branch smart-cast and pass the failure, with
                // its error, to FailedState.
                when (val phase = state.phase) {
                    NotificationFeed.Phase.Loading ->
                        RowSkeletons(text(StringKeys.nativeNotificationsLoading), rows = SKELETON_ROWS)
                    is NotificationFeed.Phase.Failed -> FailedState(phase, model)
                    // state.items is read only in the Ready phase, so items that were left over
                    // have no effect while the feed is loading or has failed.
                    NotificationFeed.Phase.Ready ->
                        if (state.items.isEmpty()) {
                            EmptyFeed()
                        } else {
                            FeedDays(state, model)
                        }
                }
            }
        }
    }
}

/** The filter chip row — one selectable chip per known filter. */
@Composable
private fun FilterChips(
    selected: NotificationFilter,
    onChoose: (NotificationFilter) -> Unit,
) {
    HapticOnChange(Haptic.Selection, selected)
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = Spacing.step4, vertical = Spacing.step1)
            .testTag("notifications-chips"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        // Chips appear in the order of NotificationFilter.known. A selected filter that is not in
        // that list leaves every chip unselected.
        NotificationFilter.known.forEach { filter ->
            Chip(
                title = text(getTitleKey(filter)),
                selected = filter == selected,
                testId = "notifications-chip-${filter.raw}",
                onClick = remember(onChoose, filter) { { onChoose(filter) } },
            )
        }
    }
}

/** The localized label catalog key for a filter chip; unknown filters fall back to "all". */
private fun getTitleKey(filter: NotificationFilter) =
    when (filter) {
        // Only these three filters have their own labels. NotificationFilter.All, and any filter
        // without a branch here, get the "all" label through else.
        NotificationFilter.Mentions -> StringKeys.nativeNotificationsChipMentions
        NotificationFilter.Tasks -> StringKeys.nativeNotificationsChipTasks
        NotificationFilter.Calls -> StringKeys.nativeNotificationsChipCalls
        else -> StringKeys.nativeNotificationsChipAll
    }

/** The failed-phase panel — offline connectivity or the localized error. */
@Composable
private fun FailedState(
    phase: NotificationFeed.Phase.Failed,
    model: NotificationsModel,
) {
    // This scope belongs to the failure panel, so a retry it launches is cancelled if the phase
    // changes and the panel leaves composition.
    val scope = rememberCoroutineScope()
    // Connection failures get the offline notice, and any other ApiError shows its localized
    // message. Both paths retry with the same feed refresh.
    if (phase.error.isConnectionFailure()) {
        OfflineNotice(
            testId = "notifications-offline",
            retry = remember(scope, model) { { scope.launch { model.feed.refresh() } } },
        )
    } else {
        // EmptyState is reused as the error panel, with the localized error as its title and a
        // retry action.
        EmptyState(
            icon = IconName.ALERT,
            title = LocalLocalizer.current.message(phase.error),
            testId = "notifications-failed",
            actionTitle = text(StringKeys.commonRetry),
            onAction = remember(scope, model) { { scope.launch { model.feed.refresh() } } },
        )
    }
}

/** The empty panel when the feed has no items. */
@Composable
private fun EmptyFeed() {
    EmptyState(
        icon = IconName.BELL,
        title = text(StringKeys.nativeNotificationsEmptyTitle),
        testId = "notifications-empty",
        message = text(StringKeys.nativeNotificationsEmptySub),
    )
}

/** Error banner with a retry action for a failed request. */
@Composable
public fun RefreshFailure(
    failure: ApiError,
    onRetry: () -> Unit,
) {
    // onRetry is passed straight to the banner action, so the caller decides what retry does.
    Banner(
        text = LocalLocalizer.current.message(failure),
        testId = "notifications-refresh-error",
        modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        tone = BannerTone.Error,
        action = BannerAction(
            title = text(StringKeys.commonRetry),
            testId = "notifications-refresh-error-action",
            onClick = onRetry,
        ),
    )
}
