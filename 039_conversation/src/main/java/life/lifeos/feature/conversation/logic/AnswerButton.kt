package life.lifeos.feature.conversation.logic

/** One catalogued button of an `answer-ui` run: its label and the move it makes. */
data class AnswerButton(val label: String, val move: AnswerMove)
