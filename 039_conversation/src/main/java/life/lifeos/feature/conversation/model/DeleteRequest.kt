/*
 * Builds a pending delete confirmation for one or more messages, asking MessageMenuRules for each
 * message's reach and combining them into a single reach that also presets the for-everyone
 * choice.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.feature.conversation.logic.DeleteReach
import life.lifeos.feature.conversation.logic.MessageMenuRules

/**
 * 保留中の削除確認。1 件の場合と選択範囲（[messages]）まとめ削除の両方をカバーする。
 */
data class DeleteRequest(
    val messages: List<RoomMessage>,
    val reach: DeleteReach,
    val forEveryone: Boolean,
) {
    /**
     * Gives the first message of the list; for a batch this is only the first of the selection.
     */
    val message: RoomMessage get() = messages.first()
    val isBatch: Boolean get() = messages.size > 1

    companion object {
        fun of(message: RoomMessage, mayDeleteOthers: Boolean): DeleteRequest =
            of(listOf(message), mayDeleteOthers)

        /**
         * リーチは最小の共通分母: [DeleteReach.ForEveryoneByDefault] は全員が合法な時だけデフォルトになり、
         * 一つでも [DeleteReach.OnlyForMe] ならそれが勝つ。
         */
        fun of(messages: List<RoomMessage>, mayDeleteOthers: Boolean): DeleteRequest {
            val reaches = messages.map { MessageMenuRules.deleteReach(it, mayDeleteOthers) }
            val reach = when {
                // An empty list lands here as OnlyForMe. Example: reaches [ForEveryoneByDefault,
                // ForEveryoneOffered] fail this branch and the next one, so the result is
                // ForEveryoneOffered.
                reaches.isEmpty() || reaches.any { it == DeleteReach.OnlyForMe } -> DeleteReach.OnlyForMe
                reaches.all { it == DeleteReach.ForEveryoneByDefault } -> DeleteReach.ForEveryoneByDefault
                else -> DeleteReach.ForEveryoneOffered
            }
            // forEveryone starts true only for ForEveryoneByDefault; ForEveryoneOffered leaves it
            // false.
            return DeleteRequest(messages, reach, forEveryone = reach == DeleteReach.ForEveryoneByDefault)
        }
    }
}
