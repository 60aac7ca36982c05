/*
 * Merges the message lists of thread snapshots, both when refreshing the newest page and when
 * loading older history.
 */
package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.ThreadSnapshot
import life.lifeos.core.sync.SequenceOrder

/**
 * 合并会话便签的法则：按 id 去重，后来者覆盖，再按序号排序。
 */
object ThreadNotes {
    fun merge(current: List<RoomMessage>, incoming: List<RoomMessage>): List<RoomMessage> {
        // Later entries replace earlier ones with the same id, so incoming messages win over
        // current ones.
        val byId = LinkedHashMap<Any, RoomMessage>()
        current.forEach { byId[it.id] = it }
        incoming.forEach { byId[it.id] = it }
        // The sort is stable, so messages whose sequences compare equal keep their insertion
        // order.
        return byId.values.sortedWith { left, right ->
            when {
                SequenceOrder.less(left.sequence, right.sequence) -> -1
                SequenceOrder.less(right.sequence, left.sequence) -> +1
                else -> 0
            }
        }
    }

    fun refreshed(current: ThreadSnapshot?, fresh: ThreadSnapshot): ThreadSnapshot = when (current) {
        null -> fresh
        // 保留已加载的更早历史游标。
        // 便签合并：保留本地已有的行。
        else -> fresh.copy(
            messages = merge(current.messages, fresh.messages),
            olderThan = current.olderThan,
        )
    }

    /**
     * Older messages merge in as incoming, and the snapshot takes the older page's cursor so the
     * next load reaches further back.
     */
    fun prepending(older: ThreadSnapshot, current: ThreadSnapshot): ThreadSnapshot =
        current.copy(
            messages = merge(current.messages, older.messages),
            olderThan = older.olderThan,
        )
}
