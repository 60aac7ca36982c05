/*
 * Hands every message of each emitted list, in order, to the model's reads via saw.
 */
package life.lifeos.feature.conversation.thread

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.contracts.RoomMessage

internal class ReadCollector(private val model: ThreadModel) : FlowCollector<List<RoomMessage>> {
    override suspend fun emit(value: List<RoomMessage>) {
        value.forEach(model.reads::saw)
    }
}
