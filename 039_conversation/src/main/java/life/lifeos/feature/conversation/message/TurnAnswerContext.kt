/*
 * Carries a generation value for an answer, defaulting to zero.
 */
package life.lifeos.feature.conversation.message

class TurnAnswerContext(
    val generation: Long = 0,
)
