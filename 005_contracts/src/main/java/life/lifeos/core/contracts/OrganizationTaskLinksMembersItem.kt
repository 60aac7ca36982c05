/*
 * Describes one member in an organization's task links: user id, display name, role, and the
 * instances linked to that member.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so all four keys are required when decoding; role goes through
 * OrganizationRoleSerializer.
 */
@Serializable
public data class OrganizationTaskLinksMembersItem(
    @SerialName("instances")
    val instances: List<OrganizationTaskLinksMembersItemInstancesItem>,
    @SerialName("name")
    val name: String,
    @SerialName("role")
    @Serializable(with = OrganizationRoleSerializer::class)
    val role: OrganizationRole,
    @SerialName("userId")
    val userId: String,
)
