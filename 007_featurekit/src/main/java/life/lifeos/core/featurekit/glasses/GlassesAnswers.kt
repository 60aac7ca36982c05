package life.lifeos.core.featurekit.glasses

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageRole

/** Picks the assistant answers that are shown on the glasses. */
object GlassesAnswers {
    /** The Assistant's newest visible bubble, if the conversation has one. */
    fun last(messages: List<RoomMessage>): RoomMessage? =
        messages.lastOrNull(::isAnswer)

    /**
     * The newest visible Assistant bubble that has an answer UI and whose id
     * is not in [known], or null if there is none.
     */
    fun fresh(messages: List<RoomMessage>, known: Set<String>): RoomMessage? =
        messages.lastOrNull { isAnswer(it) && it.answerUi != null && it.id !in known }

    /**
     * Only top-level Assistant bubbles count: thread replies (non-null threadRootId) and deleted
     * messages are never shown on the glasses.
     */
    private fun isAnswer(message: RoomMessage): Boolean =
        message.role == RoomMessageRole.Assistant &&
            message.threadRootId == null &&
            message.deletedAt == null
}
