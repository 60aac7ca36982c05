package life.lifeos.feature.conversation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each upstream value to a Boolean through [ConversationEffectsCollector]. */
class ConversationEffectsMappedFlow(
    private val source: Flow<ConversationUiState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A new wrapper is made on every collect call, so separate collections never share one
        // collector.
        source.collect(ConversationEffectsCollector(collector))
    }
}
