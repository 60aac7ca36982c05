/*
 * Models the invitation preview as loading, loaded with an optional formatted expiry, or failed
 * with a message and whether a retry may be offered.
 */
package life.lifeos.feature.login

import life.lifeos.core.contracts.OrganizationInvitationPreview

/**
 * The state of the signed-out invitation preview.
 */
internal sealed interface InvitationPreviewState {
    data object Loading : InvitationPreviewState

    data class Loaded(
        val preview: OrganizationInvitationPreview,
        val expires: String?,
    ) : InvitationPreviewState

    data class Failed(val message: String, val retryable: Boolean) : InvitationPreviewState
}
