/*
 * Serializable record of an accepted organization invitation, naming the organization and
 * acceptance time.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class AcceptedOrganizationInvitation(
    val acceptedAt: String,
    val organizationId: String,
    val organizationName: String,
)
