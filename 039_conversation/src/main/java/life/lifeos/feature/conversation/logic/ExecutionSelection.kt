/*
 * Turns a set of selected options into an answer for an input request, or null if the selection is
 * invalid.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.RoomExecutionInputRequest

object ExecutionSelection {
    fun answer(
        request: RoomExecutionInputRequest,
        selected: Set<String>,
    ): AnswerExecutionInput? {
        val answer = request.choices.distinct().filter { it in selected }
        // Answers follow request order. Returns null when nothing matched, there are over 32
        // answers, a selected value is not a choice, or a choice is blank or over 512 code points.
        return answer.takeIf {
            it.isNotEmpty() &&
                it.size <= 32 &&
                it.size == selected.size &&
                it.none { choice ->
                    choice.isBlank() || choice.codePointCount(0, choice.length) > 512
                }
        }?.let { AnswerExecutionInput(answers = it, requestId = request.id) }
    }
}
