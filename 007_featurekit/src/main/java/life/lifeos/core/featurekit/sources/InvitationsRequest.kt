package life.lifeos.core.featurekit.sources

/**
 * A request to focus one pending invitation.
 */
data class InvitationsRequest(
    /** The invitation to focus, or null for none. */
    val invitationId: String?,
)
