/*
 * Turns one notification into a design-system list row. The row's test id comes from the item id,
 * and a blank text drops the subtitle. The time is parsed as a server date and shown as a clock
 * time, or left blank when it does not parse. The leading icon is chosen by kind, and any unknown
 * kind gets a bell.
 */
package life.lifeos.feature.notifications.ui

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.NotificationItem
import life.lifeos.core.contracts.NotificationKind
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat

/** One notification: its kind's icon, title and text, and the time; an unread one has its time accented. */
@Composable
internal fun NotificationRow(item: NotificationItem, format: TimeFormat, onOpen: () -> Unit) {
    ListRow(
        title = item.title,
        testId = "notification-${item.id}",
        onClick = onOpen,
        sub = item.text.ifBlank { null },
        leading = RowLeading.Icon(iconOf(item.kind)),
        trailing = RowTrailing.Value(ServerDate.parse(item.occurredAt)?.let(format::clock).orEmpty(), accent = !item.read),
        subLines = 2,
    )
}

/**
 * The when covers every kind, so adding a kind will not compile until it gets an icon here.
 * Unknown is matched with is because it is a class, not a single object.
 */
private fun iconOf(kind: NotificationKind): IconName = when (kind) {
    NotificationKind.Mention -> IconName.MENTION
    NotificationKind.MissedCall -> IconName.PHONE
    NotificationKind.TaskDone -> IconName.CHECK_CIRCLE
    NotificationKind.ScenarioFailed -> IconName.ALERT
    is NotificationKind.Unknown -> IconName.BELL
}
