/*
 * Binds a message id and an answer revision, then turns a map of confirmed values into a UiApply
 * that carries their JSON.
 */
package life.lifeos.feature.conversation.message

import life.lifeos.core.artifacts.UiValue
import life.lifeos.core.contracts.UiApply

/**
 * The pending state revision an ask carries for one answer: the message and the answer's
 * revision the confirmed [UiValue]s apply to.
 */
internal class AnswerApply(private val messageId: String, private val revision: Long?) {
    /**
     * An empty map gives a UiApply with an empty state.
     */
    fun of(state: Map<String, UiValue>): UiApply =
        UiApply(messageId = messageId, revision = revision, state = state.mapValues { it.value.json })
}
