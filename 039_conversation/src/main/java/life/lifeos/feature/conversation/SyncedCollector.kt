package life.lifeos.feature.conversation

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.sync.TimelineCursors
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * Null cursors also trigger synced; the cursor values never reach the model.
 */
internal class SyncedCollector(
    private val model: ConversationModel,
) : FlowCollector<TimelineCursors?> {
    override suspend fun emit(value: TimelineCursors?) {
        // Every emitted set of timeline cursors notifies the model.
        model.synced()
    }
}
