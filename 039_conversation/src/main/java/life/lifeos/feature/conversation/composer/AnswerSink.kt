package life.lifeos.feature.conversation.composer

import life.lifeos.core.featurekit.executions.AnswerTarget

/**
 * Where a typed answer goes: the target to answer and how to send the text to it.
 */
class AnswerSink(
    val target: () -> AnswerTarget?,
    val send: suspend (AnswerTarget, String) -> Boolean,
)
