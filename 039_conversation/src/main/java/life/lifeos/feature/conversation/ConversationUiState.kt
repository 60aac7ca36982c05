/*
 * Turns each emitted UI state into one Boolean, whether ConversationModel.watchesRuntime says the
 * room's runtime should be watched, and passes that downstream. Effects can then key on the flag
 * alone.
 */
package life.lifeos.feature.conversation

import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.feature.conversation.model.ConversationModel

/** What the conversation's effects key on: the room on screen. */
data class ConversationUiState(val room: RoomInfo?)

/** Maps each state to whether the room's runtime allocation is watched. */
internal class ConversationEffectsCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<ConversationUiState> {
    override suspend fun emit(value: ConversationUiState) =
        downstream.emit(ConversationModel.watchesRuntime(value.room))
}
