/*
 * Serializable payload holding one organization role.
 */
package life.lifeos.feature.organizations.rules

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.contracts.OrganizationRoleSerializer

/**
 * The role property is written and read through OrganizationRoleSerializer rather than a generated
 * serializer.
 */
@Serializable
data class AssignOrganizationRole(
    @Serializable(with = OrganizationRoleSerializer::class)
    val role: OrganizationRole,
)
