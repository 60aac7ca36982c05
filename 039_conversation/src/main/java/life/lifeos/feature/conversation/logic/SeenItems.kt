package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage

/**
 * Сообщения ленты, которые сейчас на экране: элемент засчитывается, если его сообщение видно по id
 * сообщения или по ключу элемента списка.
 */
internal object SeenItems {
  fun messages(items: List<TimelineItem>, visibleKeys: Collection<Any>): List<RoomMessage> {
    // With no visible keys nothing can match, so the set is never built.
    if (visibleKeys.isEmpty()) return emptyList()
    val visible = visibleKeys.toSet()
    return items.mapNotNull { i ->
      val m = i.seenMessage ?: return@mapNotNull null
      // A match on either the message id or the list key counts, and item order is kept.
      m.takeIf { m.id in visible || i.listKey in visible }
    }
  }
}
