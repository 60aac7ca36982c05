/*
 * Holds an organization invitation record for kotlinx.serialization, with every timestamp kept as
 * a plain string rather than parsed.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class OrganizationInvitation(
    @SerialName("acceptedAt")
    @EncodeDefault
    val acceptedAt: String? = null,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("email")
    val email: String,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("id")
    val id: String,
    @SerialName("organizationId")
    val organizationId: String,
    @SerialName("revokedAt")
    @EncodeDefault
    val revokedAt: String? = null,
    @SerialName("status")
    @Serializable(with = OrganizationInvitationStatusSerializer::class)
    val status: OrganizationInvitationStatus,
)
