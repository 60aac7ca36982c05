package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.AnswerExecutionInput

/** An input choice: a label and the answer it gives. */
public class InputChoice(
    public val id: String,
    public val label: String,
    public val answer: AnswerExecutionInput,
)
