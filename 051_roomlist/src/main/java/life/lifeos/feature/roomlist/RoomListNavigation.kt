/*
 * Extension functions on the room list model for moving between screens: archive, replies, a
 * single message, a direct room, and the invitations and face-consent sheets.
 */
package life.lifeos.feature.roomlist

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.sources.InvitationsRequest
import life.lifeos.core.navigation.ArchiveRoute
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.RepliesRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.sync.directPartnerId
import life.lifeos.feature.roomlist.rules.CreationIntent

// Navigation helpers; they do nothing when no navigator is attached.
internal fun RoomListModel.openArchive() {
    context.navigator?.open(ArchiveRoute, RoutePresentation.Push)
}

internal fun RoomListModel.openReplies() {
    context.navigator?.open(RepliesRoute, RoutePresentation.Primary)
}

internal fun RoomListModel.showMessage(
    messageId: String,
    roomId: String,
) {
    context.navigator?.showMessage(messageId, roomId)
}

/**
 * False when no navigator is attached or the primary route is not a conversation, since null never
 * equals the non-null roomId.
 */
internal fun RoomListModel.isOpen(roomId: String): Boolean =
    (context.navigator?.primaryRoute as? ConversationRoute)?.roomId == roomId

internal suspend fun RoomListModel.openDirect(personId: String) {
    // Goes through openCreated with a Direct intent, not straight to the navigator.
    openCreated(CreationIntent.Direct(personId))
}

// Distinct, sorted partner ids of the direct rooms among the visible entries.
fun RoomListModel.partnerIds(visible: List<RoomEntry>): List<String> =
    visible.mapNotNull(RoomEntry::directPartnerId).distinct().sorted()

internal suspend fun RoomListModel.showInvitations(request: InvitationsRequest) {
    // Clears the query first; showFaceConsent below keeps the same order.
    updateQuery("")
    invitations.show(request)
}

internal suspend fun RoomListModel.showFaceConsent(consentId: String) {
    updateQuery("")
    faceConsents.show(consentId)
}
