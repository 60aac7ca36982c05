/*
 * Calls retryFailed on the model once for every Boolean emitted, whether it is true or false.
 */
package life.lifeos.feature.conversation

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.feature.conversation.model.ConversationModel

internal class RetryFailedCollector(
    private val model: ConversationModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.retryFailed()
    }
}
