/*
 * Folds each emitted scroll amount into the model's edge state using the current messages.
 */
package life.lifeos.feature.conversation.thread

import kotlinx.coroutines.flow.FlowCollector

internal class EdgeScrollCollector(private val model: ThreadModel) : FlowCollector<Double> {
    override suspend fun emit(value: Double) {
        model.edge.value = model.edge.value.scrolled(value, model.messages)
    }
}
