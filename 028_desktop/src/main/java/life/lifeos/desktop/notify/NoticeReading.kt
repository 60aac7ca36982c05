package life.lifeos.desktop.notify

/**
 * Чтение из уведомления: [label] даёт подпись, [markRead] отмечает элемент с данным id
 * прочитанным.
 */
class NoticeReading(
    val label: () -> String,
    val markRead: (voiceId: String) -> Unit,
)
