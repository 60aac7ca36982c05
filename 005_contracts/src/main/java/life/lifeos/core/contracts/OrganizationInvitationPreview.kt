/*
 * Serializable preview of an invitation: expiry time, inviter name and organization name, all kept
 * as plain strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class OrganizationInvitationPreview(
    val expiresAt: String,
    val inviterName: String,
    val organizationName: String,
)
