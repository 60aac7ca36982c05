package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.MessageReaction
import life.lifeos.core.contracts.MessageReactionTally
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.sync.PendingReaction
import life.lifeos.core.sync.ReactionTally

/**
 * Переключение реакций и наложение отложенных реакций поверх сообщений,
 * поверх [ReactionTally].
 */
object ReactionToggle {

    /** Уже поставил ли пользователь эту реакцию (тогда следующий тап её убирает). */
    fun isMine(reactions: List<MessageReactionTally>?, emoji: MessageReaction): Boolean =
        ReactionTally.isMine(reactions, emoji)

    /**
     * Сообщения с отложенными реакциями, наложенными поверх; совпадают по [RoomMessage.id].
     * Без отложенных реакций возвращает список как есть.
     */
    fun overlaid(messages: List<RoomMessage>, reactions: List<PendingReaction>): List<RoomMessage> {
        // Returns the same list instance, not a copy.
        if (reactions.isEmpty()) return messages
        // Pending reactions for one message are applied in the order they appear in the list.
        val byMessage = reactions.groupBy { it.messageId }
        // Keeps the message order. Messages without pending reactions come back unchanged.
        return messages.map { message ->
            byMessage[message.id]?.fold(message) { acc, pending ->
                ReactionTally.withMine(acc, pending.reaction, pending.mine)
            } ?: message
        }
    }

    /**
     * Состояние [message] после тапа по [emoji] и признак, что реакция ставится,
     * а не снимается.
     */
    fun toggled(message: RoomMessage, emoji: MessageReaction): ToggledReaction =
        ToggledReaction(ReactionTally.toggled(message, emoji), !isMine(message.reactions, emoji))
}
