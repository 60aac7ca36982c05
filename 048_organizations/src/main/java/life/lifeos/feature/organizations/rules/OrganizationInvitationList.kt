package life.lifeos.feature.organizations.rules

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.OrganizationInvitation

/**
 * Serializable list of organization invitations.
 */
@Serializable
data class OrganizationInvitationList(val invitations: List<OrganizationInvitation>)
