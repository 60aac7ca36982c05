/*
 * Flow collector that routes each emitted invitations request to the model's showInvitations
 * extension, which clears the query first.
 */
package life.lifeos.feature.roomlist

import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.core.featurekit.sources.InvitationsRequest

// Shows the invitations for each incoming request.
internal class InvitationsCollector(private val model: RoomListModel) : FlowCollector<InvitationsRequest> {
    override suspend fun emit(request: InvitationsRequest) {
        model.showInvitations(request)
    }
}
