/*
 * Holds answer state and actions; generation reads through to the context, zero by default.
 */
package life.lifeos.feature.conversation.message

class TurnAnswer(
    val busy: Boolean,
    val failure: String?,
    internal val actions: TurnAnswerActions,
    internal val context: TurnAnswerContext = TurnAnswerContext(),
) {
    val generation: Long get() = context.generation
}
