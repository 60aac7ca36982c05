/*
 * Renders the notifications feed as day-grouped cards, with a retry banner on failure and a paging
 * button. It reads one NotificationFeed.State snapshot and sends every action back through
 * NotificationsModel; refresh and paging run on a coroutine scope tied to the composition.
 */
package life.lifeos.feature.notifications.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.notifications.model.NotificationDays
import life.lifeos.feature.notifications.model.NotificationFeed
import life.lifeos.feature.notifications.model.NotificationsModel

/**
 * One card per day bucket from [NotificationDays.group], followed by a "more" control
 * while another page is available.
 */
@Composable
internal fun FeedDays(state: NotificationFeed.State, model: NotificationsModel) {
    val scope = rememberCoroutineScope()
    val format = rememberTimeFormat()

    // The failure banner sits above the cards instead of replacing them, so loaded items stay
    // visible while retry calls refresh.
    state.failure?.let { failure -> RefreshFailure(failure) { scope.launch { model.feed.refresh() } } }

    // Grouping reruns only when the items or the time format change, and rows get the same format.
    val days = remember(state.items, format) { NotificationDays.group(state.items, format) }
    days.forEach { day ->
        Column(Modifier.testTag("notifications-day")) {
            SectionHeader(title = day.title)
            SectionCard(Modifier.padding(horizontal = Spacing.step4)) {
                day.items.forEach { item ->
                    NotificationRow(item, format) { model.open(item) }
                }
            }
        }
    }

    // A null cursor means there is no further page, so the control is not shown at all.
    if (state.nextCursor != null) {
        // Disabled while loadingMore is true, which blocks repeat taps during a page request.
        LifeOSButton(
            title = text(StringKeys.nativeNotificationsMore),
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            testId = "notifications-more",
            enabled = !state.loadingMore,
            onClick = { scope.launch { model.feed.more() } },
        )
    }
}
