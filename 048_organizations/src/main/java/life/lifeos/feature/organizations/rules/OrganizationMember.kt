package life.lifeos.feature.organizations.rules

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.contracts.OrganizationRoleSerializer

/** Organisationsmedlem. */
@Serializable
data class OrganizationMember(
    val userId: String,
    val displayName: String,
    val email: String? = null,
    @Serializable(with = OrganizationRoleSerializer::class)
    val role: OrganizationRole,
    /** Valfri befattning/titel i organisationen. */
    val position: String? = null,
)
