/*
 * Calls the model's receiveShared on every emission from the share inbox.
 */
package life.lifeos.feature.conversation

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.featurekit.share.ShareInbox
import life.lifeos.feature.conversation.model.ConversationModel

internal class ReceiveSharedCollector(
    private val model: ConversationModel,
) : FlowCollector<ShareInbox.State?> {
    override suspend fun emit(value: ShareInbox.State?) {
        // The state itself, null included, is ignored, so each emission means one call.
        model.receiveShared()
    }
}
