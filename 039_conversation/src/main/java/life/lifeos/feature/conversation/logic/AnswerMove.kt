package life.lifeos.feature.conversation.logic

/**
 * What one of an `answer-ui` run's buttons does, as the screen may act on it. Two catalogued
 * moves, no more.
 */
sealed interface AnswerMove {
    /** Send [text] to the assistant. */
    data class Ask(val text: String) : AnswerMove

    /** Open [url]. */
    data class Open(val url: String) : AnswerMove
}
