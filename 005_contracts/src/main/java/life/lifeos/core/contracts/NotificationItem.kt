package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Уведомление.
 * [kind] — открытое множество ([NotificationKind]): неизвестный вид не ломает ленту.
 */
@Serializable
public data class NotificationItem(
    val id: String,
    val kind: NotificationKind,
    val occurredAt: String,
    val opens: NotificationOpens,
    val read: Boolean,
    val text: String,
    val title: String,
)
