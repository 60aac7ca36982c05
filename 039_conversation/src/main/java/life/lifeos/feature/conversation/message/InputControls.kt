package life.lifeos.feature.conversation.message

import life.lifeos.feature.conversation.logic.InputPrompt

/**
 * The controls of a live input prompt, with the recorded answer and the
 * execution it belongs to.
 */
class InputControls(
    val prompt: InputPrompt,
    internal val answer: TurnAnswer?,
    val executionId: String?,
)
