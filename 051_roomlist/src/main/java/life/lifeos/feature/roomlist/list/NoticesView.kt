package life.lifeos.feature.roomlist.list

import life.lifeos.core.network.ApiError

/** Everything the notices section needs to render, gathered in one place. */
data class NoticesView(
    val syncError: ApiError?,
    val unreadError: ApiError?,
    val folderError: ApiError?,
    val readRefusal: String?,
    val invitations: InvitationInbox.State,
    /** Face-consent requests. Defaults to an empty inbox. */
    val faceConsents: FaceConsentInbox.State = FaceConsentInbox.State(),
) {
    /** Pending invitations plus pending face-consent requests. */
    val incoming: Int get() = invitations.invitations.size + faceConsents.requests.size

    /** Every failure currently present, in display order. */
    val failures: List<ApiError> get() = listOfNotNull(syncError, unreadError, folderError, invitations.error)
}
