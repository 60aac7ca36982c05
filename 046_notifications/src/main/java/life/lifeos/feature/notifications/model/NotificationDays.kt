/*
 * Buckets notifications by the format's day key and titles each bucket against the format's clock,
 * read once per call.
 */
package life.lifeos.feature.notifications.model

import life.lifeos.core.contracts.NotificationItem
import life.lifeos.core.format.dayKey
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat

/**
 * Groups newest-first notifications into activity days using the [TimeFormat] context's clock as "today".
 */
internal object NotificationDays {

    fun group(items: List<NotificationItem>, format: TimeFormat): List<NotificationDay> {
        // One captured instant keeps every day title relative to the same "today".
        val now = format.now
        // groupBy keeps the order in which keys first appear, so newest-first input yields
        // newest-first days.
        return items.groupBy { format.dayKey(it.occurredAt) }.map { (key, group) ->
            val date = ServerDate.parse(group.first().occurredAt)
            // When the first item's timestamp fails to parse, the raw key serves as the title.
            NotificationDay(
                key = key,
                title = date?.let { format.dayTitle(it, now) } ?: key,
                items = group,
            )
        }
    }
}
