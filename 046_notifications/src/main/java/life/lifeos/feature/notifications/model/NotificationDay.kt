package life.lifeos.feature.notifications.model

import life.lifeos.core.contracts.NotificationItem

/** One activity day with its display title resolved against "today". */
internal class NotificationDay(
    val key: String,
    val title: String,
    val items: List<NotificationItem>,
)
